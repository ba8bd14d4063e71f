/*
 * Checks a name confirmed in the file-select fragment's input dialog against the explorer model.
 * An existing name opens an error dialog over the still-open input. A free name dismisses the
 * input and passes the name to owner.addFolder.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.EditDialogFragment;
import com.dorvira.example.dialog.InputDialogCallback;
import com.dorvira.example.dialog.SelectMode;

class RenameDialogListener implements InputDialogCallback {
	final FileSelectFragment owner;
	
	RenameDialogListener(FileSelectFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onConfirmed(DialogFragment dialog, String name) {
		FileItem currentItem = (FileItem) owner.explorerModel.getRootItem();
		// Without a root item nothing happens, and the input dialog is left open.
		if (currentItem != null) {
			// Check for existing name
			boolean nameExist = owner.explorerModel.hasName(name, true);
			// 파일이름 입력 다이얼로그 중복 파일이름 처리
			if (nameExist) {
		 		// The name is the format argument, so a clash on "docs" puts "docs" into the
		 		// message. DialogResultListener then closes the error and leaves the input open.
		 		String nameExistMsg = String.format(owner.getActivity()
		 				.getString(R.string.dialog_error_rename_exist_name), name);
		 		owner.showErrorAfterEdit(
		 				owner.getActivity().getString(R.string.dialog_error_title),
		 				nameExistMsg, 0, new DialogResultListener(owner, (EditDialogFragment)dialog, SelectMode.SELECT_NONE),
		 				ButtonType.OK.getValue());
			} else {
				dialog.dismiss();
				owner.addFolder(name);
			}
		}
	}

	@Override
	public void onCancelled(DialogFragment dialog) {
		dialog.dismiss();
	}
}
