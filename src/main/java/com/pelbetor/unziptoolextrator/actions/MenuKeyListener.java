/*
 * Key listener that lets one key event dismiss a popup window and reports every other key as
 * unhandled.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

class MenuKeyListener implements View.OnKeyListener {
	final PopupWindow	popupWindow;
	final AlzipExplorerFragment fragment;

	MenuKeyListener(AlzipExplorerFragment fragment, PopupWindow popupWindow) {
		this.fragment = fragment;
		this.popupWindow = popupWindow;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// 82 is KeyEvent.KEYCODE_MENU and action 1 is ACTION_UP. A repeat count of 0 skips
		// auto-repeat events, and any other key returns false so it reaches other handlers.
		boolean handled = true;
		// close the popup when the menu key is released
		if ((keyCode == 82) && (event.getRepeatCount() == 0)
				&& (event.getAction() == 1))
			popupWindow.dismiss();
		else
			handled = false;
		return handled;
	}
}
