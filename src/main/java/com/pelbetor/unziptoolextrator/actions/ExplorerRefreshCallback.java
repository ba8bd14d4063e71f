package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

class ExplorerRefreshCallback extends DismissingListener {
	final ArchiveExplorerFragment	fragment;

	ExplorerRefreshCallback(ArchiveExplorerFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * On Yes, shares the currently selected files through the fragment.
	 */
	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		fragment.shareSelectedFiles();
	}
}
