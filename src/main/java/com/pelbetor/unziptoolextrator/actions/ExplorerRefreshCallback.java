/*
 * On Yes in its dialog, runs the base positive handling and then hands off to the fragment's
 * shareSelected.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

class ExplorerRefreshCallback extends DismissingListener {
	final AlzipExplorerFragment	fragment;

	ExplorerRefreshCallback(AlzipExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		fragment.shareSelected();
	}
}
