/*
 * Checks the size of the items to compress, which arrives as a Long through onRename or
 * hideProgress, against the 2 GiB archive limit. If the size fits, it starts a zip compression of
 * files into targetDir through the ArchivePresenter. The started task reports back to a
 * CompressTaskListener built with 107.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.ProgressBar;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.presenter.ArchivePresenter;
import com.pelbetor.unziptoolextrator.listener.ProgressVisibilityListener;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.DismissingListener;

import java.util.ArrayList;

class CompressSizeCheckTask
	extends ProgressVisibilityListener
{
	/**
	 * files and targetDir are passed unchanged to compress; this class only reads them.
	 */
	final ArrayList	files;

	final AlzipExplorerFragment	fragment;

	final String	targetDir;

	CompressSizeCheckTask(final AlzipExplorerFragment fragment,
		final ProgressBar pressBar_, final ArrayList files_,
		final String targetDir_)
	{
		super(pressBar_);
		this.fragment = fragment;
		files = files_;
		targetDir = targetDir_;
	}

	@Override
	public void onRename(final Object userData_)
	{
		hideProgress((Long) userData_);
	}

	@Override
	public void hideProgress(final Long compSize)
	{
		super.hideProgress(compSize);
		// archives are limited to 2 GB
		if (compSize >= 2147483648L)
		{
			final String title = fragment.getResources().getString(
				R.string.explorer_compress);
			final String msg = fragment.getResources().getString(
				R.string.error_compress_file_limit);
			fragment.showBaseDialog(title, msg, 0, new DismissingListener(), ButtonType.OK.getValue());
		}
		else
		{
			// Reached only when compSize is below 2,147,483,648. Free disk space is not checked
			// before the task starts.
			final CompressTaskListener clListener = new CompressTaskListener(
				fragment, 107);
			// Always writes zip with the default encoding. taskId keeps the task so it can be
			// cancelled later.
			fragment.taskId = ((ArchivePresenter)fragment.filePresenter).compress(files, targetDir,
				clListener, fragment.itemActionListener, "", "zip", -1,
				ExplorerArchive.defaultEncoding());
		}
	}
}
