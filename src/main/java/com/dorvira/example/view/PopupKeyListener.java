/*
 * Dismisses the shortcut popup on the first release of the menu key and consumes that event. Other
 * keys, presses and repeated events return false, so normal handling continues.
 */
package com.dorvira.example.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

class PopupKeyListener implements View.OnKeyListener {

    final ShortCutClickListener owner;
    final PopupWindow window;

    PopupKeyListener(ShortCutClickListener ownerListener, PopupWindow Window) {
        owner = ownerListener;
        window = Window;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_MENU &&
                event.getRepeatCount() == 0 &&
                event.getAction() == KeyEvent.ACTION_UP) {
            window.dismiss();
            result = true;
        }
        return result;
    }
}
