/*
 * On positive, lets the base class handle the dialog, opens the stored path when it is not empty,
 * and hides the owner's progress bar. Negative only dismisses.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;
import android.view.View;

import com.dorvira.example.dialog.DismissingListener;

class NameEntryCallback extends DismissingListener {
	final FileSelectFragment owner;
	final String name;
	
	NameEntryCallback(FileSelectFragment owner, String name) {
		this.owner = owner;
		this.name = name;
	}
	
	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		
		// An empty name skips the open, but the progress bar is still hidden.
		if(!name.isEmpty()) {
			owner.openFolder(name, "");
		}
		owner.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onNegative(DialogFragment dialog) {
		dialog.dismiss();
	}
}
