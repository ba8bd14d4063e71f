/*
 * Closes any open popup when the MENU key is released on its first, non-repeated press, and
 * consumes that event. Other key events pass through.
 */
package com.dorvira.example.menubar;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener
{
	final MenuWidget widget;

	PopupKeyListener(MenuWidget widget) {
		this.widget = widget;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (widget.getShowingPopup() != null)
				widget.getShowingPopup().dismiss();

			return true;
		}

		return false;
	}
}
