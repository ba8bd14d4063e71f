/*
 * When the dialog appears, focuses the file name field and asks for the soft keyboard. Nothing
 * happens if the fragment is no longer attached to an activity.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class DialogShowListener implements DialogInterface.OnShowListener
{
	final CompressDialog dialog;

	DialogShowListener(CompressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		if(this.dialog.getActivity()!=null){

			this.dialog.fileNameEdit.requestFocus();

			InputMethodManager imm = (InputMethodManager) this.dialog.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this.dialog.fileNameEdit, InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
