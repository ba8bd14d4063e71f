package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

/**
 * Yes on the delete confirmation deletes the selected items; every answer dismisses the dialog.
 */
class DeleteConfirmCallback extends DismissingListener {
	final ExplorerFragment fragment;
	
	DeleteConfirmCallback(ExplorerFragment fragment) {
	this.fragment = fragment;
	}
	
	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		// Start deleting
		fragment.deleteSelectedItems();
	}
}
