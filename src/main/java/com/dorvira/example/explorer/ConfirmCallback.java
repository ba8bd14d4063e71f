package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

/**
 * Confirm callback that dismisses dialog and refreshes the view
 */
class ConfirmCallback extends DismissingListener {
	final ExplorerFragment fragment;

	ConfirmCallback(ExplorerFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onPositive(DialogFragment dialog) {
		// The refresh runs after the base positive handling.
		super.onPositive(dialog);
		// Update view
		fragment.refreshFolder(false);
	}
}
