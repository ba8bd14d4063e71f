package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

class EncodingConfirmCallback extends DismissingListener {
	final String	path;
	final EncodingConfirmClickListener clickListener;

	EncodingConfirmCallback(EncodingConfirmClickListener clickListener, String path) {
		this.clickListener = clickListener;
		this.path = path;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		// Closes the encoding popup first, then calls saveLastEncoding with the stored path and
		// encoding.
		clickListener.popupWindow.dismiss();
		clickListener.fragment.saveLastEncoding(path, clickListener.encoding);
	}
}
