/*
 * On click, asks the user in a Yes/No dialog to confirm the encoding fixed at construction for the
 * folder shown at that moment. The popup and the encoding are kept in fields so that
 * EncodingConfirmCallback can close the popup and save the encoding on Yes.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.view.View;
import android.widget.PopupWindow;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.dialog.ButtonType;

class EncodingConfirmClickListener implements View.OnClickListener {
	final PopupWindow	popupWindow;
	final AlzipExplorerFragment fragment;
	final String	encoding;

	EncodingConfirmClickListener(AlzipExplorerFragment fragment, PopupWindow popupWindow,
			String encoding) {
		this.fragment = fragment;
		this.popupWindow = popupWindow;
		this.encoding = encoding;
	}

	@Override
	public void onClick(View view) {
		// The path is read at click time, not at construction.
		String path = fragment.filePresenter.getCurrentPath();
		String title = fragment
				.getString(R.string.dialog_compress_encoding);
		String message = fragment
				.getString(R.string.dialog_compress_encoding_message);
		fragment.showBaseDialog(title, message, 0, new EncodingConfirmCallback(
				this, path), ButtonType.YES_NO.getValue());
	}
}
