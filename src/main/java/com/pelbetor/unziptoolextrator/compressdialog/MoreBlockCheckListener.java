/*
 * Shows or hides the extra options block and the password-masking checkbox along with the More
 * checkbox, after moving focus to the root view and hiding the soft keyboard.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

class MoreBlockCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final CompressDialog dialog;
	private final View moreBlock;
	MoreBlockCheckListener(CompressDialog dialog, View moreBlock) {
		this.dialog = dialog;
		this.moreBlock = moreBlock;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		dialog.rootView.requestFocus();

		InputMethodManager imm = (InputMethodManager) dialog.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Every view in the dialog shares this window token, so the keyboard closes whichever
		// field opened it.
		imm.hideSoftInputFromWindow(dialog.fileNameEdit.getWindowToken(), 0);

		moreBlock.setVisibility(isChecked ? View.VISIBLE : View.GONE);

		dialog.editPasswordCheck.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
}
