/*
 * On Yes, removes the history entry at the index fixed when this callback was built. The list must
 * therefore not shift between showing the dialog and pressing Yes.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

class IndexedDialogCallback extends DismissingListener {
	final int	index;
	final HistoryFragment	fragment;

	IndexedDialogCallback(HistoryFragment fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		fragment.history.removeAt(index);
	}
}
