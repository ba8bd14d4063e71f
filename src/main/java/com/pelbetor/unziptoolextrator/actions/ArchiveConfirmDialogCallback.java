/*
 * Handles Yes on a confirmation dialog by closing a second, separately held dialog and then
 * starting compression with the path, name, format, mode and encoding captured at construction.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.core.ArchiveType;
import com.dorvira.example.dialog.DismissingListener;

class ArchiveConfirmDialogCallback
	extends DismissingListener
{
	final int mode;
	final String name;
	final String path;
	final String encoding;
	final ArchiveType	format;
	final DialogFragment	dialog;
	final AlzipExplorerFragment	fragment;

	ArchiveConfirmDialogCallback(
		final AlzipExplorerFragment fragment,
		final DialogFragment dialog_, final String path_,
		final String name_, final ArchiveType format_,
		final int mode_, final String encoding_)
	{
		this.fragment = fragment;
		dialog = dialog_;
		path = path_;
		name = name_;
		format = format_;
		mode = mode_;
		encoding = encoding_;
	}

	@Override
	public void onPositive(final DialogFragment confirmDialog)
	{
		super.onPositive(confirmDialog);
		// dialog may be null; in that case it is skipped and compression still starts.
		if (dialog != null)
			dialog.dismiss();
		fragment.compressToArchive(path, name, format, mode, encoding);
	}
}
