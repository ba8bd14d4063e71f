package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.core.ArchiveType;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.example.util.FileUtil;

/**
 * Holds the new archive's settings until the user confirms.
 */
class ArchiveEntryDialogCallback extends DismissingListener
{
	final int mode;
	final String name;
	final String path;
	final String encoding;
	final ArchiveType	format;
	final AlzipExplorerFragment	fragment;

	ArchiveEntryDialogCallback(
		final AlzipExplorerFragment fragment, final String path_,
		final String name_, final ArchiveType format_,
		final int mode_, final String encoding_)
	{
		this.fragment = fragment;
		path = path_;
		name = name_;
		format = format_;
		mode = mode_;
		encoding = encoding_;
	}

	/**
	 * Existence is checked when Yes is pressed, not when the dialog opened. confirmDuplicate gets
	 * null for its dialog argument.
	 */
	@Override
	public void onPositive(final DialogFragment dialog)
	{
		super.onPositive(dialog);
		// an existing file needs to be confirmed first
		if (FileUtil.fileExists(path))
			fragment.confirmDuplicate(null, path, this.name, format, mode, encoding);
		else
			fragment.compressToArchive(path, this.name, format, mode, encoding);
	}
}
