/*
 * Reacts to a new choice in the encoding radio group by looking up the matching encoding name and
 * asking for confirmation in a Yes/No dialog. The dialog's callback holds this listener so it can
 * reach the popup, the group and the fragment.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.PopupWindow;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.view.EncodingRadioGroup;
import com.dorvira.example.view.OnEncodingChangedListener;

class EncodingRadioListener implements OnEncodingChangedListener {
	final PopupWindow	popupWindow;
	final EncodingRadioGroup	encodingRadioGroup;
	final AlzipExplorerFragment fragment;

	EncodingRadioListener(AlzipExplorerFragment fragment,
			PopupWindow popupWindow,
			EncodingRadioGroup encodingRadioGroup) {
		this.fragment = fragment;
		this.popupWindow = popupWindow;
		this.encodingRadioGroup = encodingRadioGroup;
	}

	@Override
	public void onEncodingChecked(EncodingRadioGroup group,
			int checkedId) {
		// The array is indexed by the group's current checked radio button id, so the ids must be
		// valid positions in the array starting at 0. An id of 2 picks the third entry, and an id
		// outside the array throws ArrayIndexOutOfBoundsException.
		String encoding = fragment.getResources().getStringArray(
				R.array.archive_encoding_zip_iconv)[group
				.getCheckedRadioButtonId()];
		String path = fragment.filePresenter.getCurrentPath();
		String title = fragment
				.getString(R.string.dialog_compress_encoding);
		String message = fragment
				.getString(R.string.dialog_compress_encoding_message);
		fragment.showBaseDialog(title, message, 0, new EncodingRadioCallback(this, path, encoding), ButtonType.YES_NO.getValue());
	}
}
