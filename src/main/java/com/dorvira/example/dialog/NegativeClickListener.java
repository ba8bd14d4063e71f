/*
 * Forwards a click to the MessageDialogFragment's listener as onNegative, passing the fragment
 * itself.
 */
package com.dorvira.example.dialog;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
	final MessageDialogFragment dialog;
	
	NegativeClickListener(MessageDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.listener.onNegative(dialog);
	}
}
