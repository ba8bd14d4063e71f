/*
 * On Yes, cancels the fragment's current task by taskId, then clears the selection, reloads the
 * current folder and drops the pending URI, in that order.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

class ArchiveSyncCallback extends DismissingListener {
	final AlzipExplorerFragment	fragment;

	ArchiveSyncCallback(AlzipExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		fragment.filePresenter.cancelTask(fragment.taskId);
		fragment.resetSelection();
		fragment.reloadCurrentPath();
		fragment.clearPendingUri();
	}
}
