package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissCallback;

class DeleteConfirmCallback implements DismissCallback {
	final ExplorerFragment fragment;
	
	DeleteConfirmCallback(ExplorerFragment fragment) {
	this.fragment = fragment;
	}
	
	@Override
	public void onDismissed(DialogFragment dialog) {
		// The selection is cleared before deletion starts; pendingDelete must already be set. The
		// dialog is not dismissed here.
		fragment.clearSelection();
		// Start deleting
		fragment.fileManager.delete(fragment.pendingDelete);
	}
}
