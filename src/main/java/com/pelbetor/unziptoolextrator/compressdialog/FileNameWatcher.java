/*
 * Keeps the dialog's positive button enabled only while the file name field holds text; the before
 * and after callbacks do nothing.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.text.Editable;
import android.text.TextWatcher;

class FileNameWatcher implements TextWatcher {
	final CompressDialog dialog;

	FileNameWatcher(CompressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		dialog.positiveButton.setEnabled(s.length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

}
