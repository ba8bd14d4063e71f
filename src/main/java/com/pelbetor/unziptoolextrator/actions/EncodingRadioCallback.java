/*
 * Answers the encoding confirmation dialog raised by EncodingRadioListener. Yes closes the popup
 * and saves the encoding for the path captured when the dialog opened; No puts the radio group
 * back to its earlier choice.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;

class EncodingRadioCallback extends DismissingListener {
	final String	encoding;
	final String	path;
	final EncodingRadioListener radioListener;

	EncodingRadioCallback(EncodingRadioListener radioListener, String path,
			String encoding) {
		this.radioListener = radioListener;
		this.path = path;
		this.encoding = encoding;
	}

	@Override
	public void onNegative(DialogFragment dialog) {
		// A previous check id of -1 means nothing was selected before, so the group is cleared
		// instead of being reset to an id.
		super.onNegative(dialog);
		// restore the previous selection
		if (radioListener.encodingRadioGroup.getPreCheckID() != -1)
			radioListener.encodingRadioGroup.setCheckedId(radioListener.encodingRadioGroup
					.getPreCheckID());
		else
			radioListener.encodingRadioGroup.clearCheck();
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		radioListener.popupWindow.dismiss();
		radioListener.fragment.saveLastEncoding(path, encoding);
	}
}
