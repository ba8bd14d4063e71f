/*
 * Callbacks for the shortcut popup window being shown and later dismissed.
 */
package com.dorvira.example.view;

import android.widget.PopupWindow;

public interface OnPopupListener {
    public void onPopupShown2(PopupWindow window);
    public void onPopupDismissed2();
}
