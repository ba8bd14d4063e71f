/*
 * Checks a name confirmed in the new-folder dialog against existing entries. A clash raises an
 * error dialog over the still-open input, wired to PickNameListener. A free name closes the input
 * and creates the folder.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.EditDialogFragment;
import com.dorvira.example.dialog.InputDialogCallback;
import com.dorvira.example.dialog.SelectMode;

/**
 * Dialog callback for creation of new folder.
 */
class NewFolderDialogListener implements InputDialogCallback {
	final ExplorerFragment fragment;

	NewFolderDialogListener(ExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onConfirmed(DialogFragment dialog, String name) {
		FileItem currentItem = (FileItem) fragment.filePresenter.getRootItem();
		// With no root item nothing happens, and the input dialog is left open.
		if (currentItem != null) {
			boolean nameExist = fragment.filePresenter.hasName(name, true);
			if (nameExist) { // Error: name already exists
		 		String dialogMsg = fragment.getString(R.string.dialog_newfolder_msg_already_exist);
		 		String dialogTitle = fragment.getActivity().getString(R.string.dialog_error_title);
		 		// The input dialog is not dismissed here, so it stays open behind the error for
		 		// further editing. The cast requires the dialog to be an EditDialogFragment.
		 		fragment.showErrorAfterEdit(dialogTitle, dialogMsg, 0,
		 		new PickNameListener(fragment, (EditDialogFragment) dialog, SelectMode.SELECT_NONE), 
		 		ButtonType.OK.getValue());
			} else { // No error, all well :D
				dialog.dismiss();
				fragment.createFolder(name);
			}
		}
	}

	@Override
	public void onCancelled(DialogFragment dialog) {
		dialog.dismiss();
	}
}
