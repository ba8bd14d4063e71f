package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.lib.baseexplorer.b.Node;

class FileInfoDialogCallback extends DismissingListener {
	final FileInfo	fileInfo;
	final AlzipExplorerFragment	fragment;

	FileInfoDialogCallback(AlzipExplorerFragment fragment,
			FileInfo info) {
		this.fragment = fragment;
		fileInfo=info;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		// Deletes the archive file on Yes; the cast requires that the FileInfo passed in is also a Node, or
		// it throws ClassCastException.
		fragment.deleteItem((Node) fileInfo);
	}
}
