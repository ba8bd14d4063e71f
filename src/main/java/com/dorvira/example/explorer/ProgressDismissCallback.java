package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissCallback;

/**
 * Cancel on the progress dialog: cancels the task running under the fragment's taskId. The task's
 * cancel callback then closes the dialog.
 */
class ProgressDismissCallback implements DismissCallback {
	final ExplorerFragment fragment;

	ProgressDismissCallback(ExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismissed(DialogFragment dialog) {
		fragment.filePresenter.cancelTask(fragment.taskId);
	}
}
