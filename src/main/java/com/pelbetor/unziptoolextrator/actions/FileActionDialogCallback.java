package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.lib.baseexplorer.b.Node;

class FileActionDialogCallback extends DismissingListener
{
	final FileInfo info;
	final AlzipExplorerFragment	fragment;

	FileActionDialogCallback(
		final AlzipExplorerFragment fragment, final FileInfo info)
	{
		this.fragment = fragment;
		this.info = info;
	}

	@Override
	public void onPositive(final DialogFragment dialog)
	{
		super.onPositive(dialog);
		// Deletes the archive file on Yes; info must also be a Node at runtime, or the cast throws
		// ClassCastException.
		fragment.deleteItem((Node) info);
	}
}
