/*
 * Forwards a click to the edit dialog's listener as onCancelled, passing the fragment itself.
 */
package com.dorvira.example.dialog;

import android.view.View;

class EditCancelClickListener implements View.OnClickListener {
	final EditDialogFragment owner;
	
	EditCancelClickListener(EditDialogFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.listener.onCancelled(owner);
	}
}
