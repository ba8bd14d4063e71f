package com.pelbetor.unziptoolextrator;

import android.widget.PopupWindow;

/**
 * Clears the selected state of the activity's encoding button when its popup window is dismissed,
 * restoring the button's normal look.
 */
class SecondaryPopupDismissListener implements PopupWindow.OnDismissListener {

	final MainActivity activity;
	SecondaryPopupDismissListener(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onDismiss() 
	{
		activity.encodingButton.setSelected(false);
	}
}
