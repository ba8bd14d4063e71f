/*
 * Forwards a click to the MessageDialogFragment's listener as onPositive, passing the fragment
 * itself.
 */
package com.dorvira.example.dialog;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
	final MessageDialogFragment dialog;
	
	PositiveClickListener(MessageDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.listener.onPositive(dialog);
	}
}
