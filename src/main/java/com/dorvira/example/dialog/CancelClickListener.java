/*
 * Reports a refusal to the owning description dialog's callback, if one is set, and then dismisses
 * that dialog, if one exists.
 */
package com.dorvira.example.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final PermissionDescriptionDialog owner;
	
	CancelClickListener(PermissionDescriptionDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if (owner.callback != null) {
			owner.callback.onPermissionDenied();
		}

		if (owner.dialog != null) {
			owner.dialog.dismiss();
		}
	}
}
