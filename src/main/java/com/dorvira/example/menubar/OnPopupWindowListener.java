/*
 * PopupClickListener reports shown popups, and MenuWidget.onDismiss reports dismissals.
 */
package com.dorvira.example.menubar;

import android.widget.PopupWindow;

public interface OnPopupWindowListener
{
	public void onPopupShown(PopupWindow popupWindow);
	
	public void onPopupDismissed();
}
