/*
 * Show listener for the progress dialog whose only effect is one log entry each time the dialog is
 * shown.
 */
package com.dorvira.example.dialog;

import android.content.DialogInterface;

import com.pelbetor.unziptoolextrator.file.Logger;

class ShowLogListener implements DialogInterface.OnShowListener {
	final ProgressDialogFragment fragment;

	ShowLogListener(ProgressDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Logger.log("ProgressDialogFragment", "onShow ProgressDialogFragment");
	}
}
