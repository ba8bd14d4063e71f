/*
 * Positive and neutral both reload the stored path through forgetAndLoad, telling it whether that
 * path is the one shown now, and then hide the progress bar.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;
import android.view.View;

import com.dorvira.example.dialog.DismissingListener;

/**
 * OK on an error dialog: the given path is read again and opened.
 */
class RenameCallback extends DismissingListener {
	final ExplorerFragment fragment;
	final String name;
	
	RenameCallback(ExplorerFragment fragment, String name) {
		this.fragment = fragment;
		this.name = name;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		
		// A null or empty name skips the reload, but the progress bar is still hidden.
		if (name != null && !name.isEmpty()) {
			String currentName = fragment.getCurrentPath();
			// The paths are compared ignoring case, so "/SDCard/a" counts as the current path when
			// "/sdcard/a" is shown.
			boolean isCurrentSelected = name.equalsIgnoreCase(currentName);
			fragment.forgetAndLoad(name, false, isCurrentSelected);
		}
		fragment.progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onNeutral(DialogFragment dialog) {
		onPositive(dialog);
	}
}
