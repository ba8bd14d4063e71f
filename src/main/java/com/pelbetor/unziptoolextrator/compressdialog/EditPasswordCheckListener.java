/*
 * Forwards each change of the password checkbox to updatePasswordVisibility, where checked masks
 * the password and unchecked shows it.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.widget.CompoundButton;

class EditPasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
	final CompressDialog dialog;

	EditPasswordCheckListener(CompressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.updatePasswordVisibility(isChecked);
	}

}
