/*
 * Dialog listener that, on a positive answer, lets DismissingListener handle the dialog first and
 * then passes the stored path to the fragment's name callback.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

class FileSelectConfirmCallback extends DismissingListener {
	final String path;
	final FileSelectFragment fragment;

	FileSelectConfirmCallback(FileSelectFragment fragment, String path) {
		this.fragment = fragment;
		this.path = path;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		fragment.callback.onNameChosen(path);
	}
}
