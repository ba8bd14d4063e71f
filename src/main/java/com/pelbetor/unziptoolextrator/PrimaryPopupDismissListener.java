/*
 * Clears the selected state of the activity's sort button when its popup closes, so the button
 * stops looking pressed.
 */
package com.pelbetor.unziptoolextrator;

import android.widget.PopupWindow;

class PrimaryPopupDismissListener implements PopupWindow.OnDismissListener {

	final MainActivity activity;
	PrimaryPopupDismissListener(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onDismiss() {
		 activity.sortButton.setSelected(false);
	}
}
