package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.lib.baseexplorer.b.Node;

class FileOpenDialogCallback extends DismissingListener {
	final FileInfo	fileInfo;
	final AlzipExplorerFragment fragment;

	FileOpenDialogCallback(AlzipExplorerFragment fragment,
			FileInfo fileInfo) {
		this.fragment = fragment;
		this.fileInfo = fileInfo;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		// Deletes the archive file on Yes; fileInfo must also be a Node at runtime, since it is cast.
		fragment.deleteItem((Node) fileInfo);
	}
}
