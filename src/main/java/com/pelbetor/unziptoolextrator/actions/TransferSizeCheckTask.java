/*
 * Decides whether a copy or move of the selected items into an archive may start, once their total
 * size arrives as a Long. The target's own size is added to that total, and the sum is checked
 * first against the 2 GiB limit, then against free space at the target's path. Only when both
 * checks pass does copyInArchive or moveInArchive start, with its id stored in taskId. isCopy
 * chooses both the dialog title and which operation runs.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.ProgressBar;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.presenter.ArchivePresenter;
import com.pelbetor.unziptoolextrator.listener.ProgressVisibilityListener;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.example.util.FileUtil;

import java.util.List;

class TransferSizeCheckTask
	extends ProgressVisibilityListener
{
	final boolean isCopy;
	/**
	 * Passed to CompressTaskListener as its third argument for either operation.
	 */
	final boolean reloadOnDone;
	final FileInfo fileInfo;
	final AlzipExplorerFragment	fragment;
	final List selectedItems;

	TransferSizeCheckTask(
		final AlzipExplorerFragment fragment, final ProgressBar pressBar_,
		final FileInfo info, final boolean copy,
		final boolean atReload, final List items)
	{
		super(pressBar_);
		this.fragment = fragment;
		fileInfo = info;
		isCopy = copy;
		reloadOnDone = atReload;
		selectedItems = items;
	}

	@Override
	public void onRename(final Object userData_)
	{
		hideProgress((Long) userData_);
	}

	@Override
	public void hideProgress(final Long totalSize)
	{
		super.hideProgress(totalSize);
		// Free space is read at the target's path and compared with the same sum that is used for
		// the limit check.
		final long diskRemain = FileUtil.getAvailableSpace(fileInfo
			.getPath());
		final long srcSize = fileInfo.getSize();
		String title;
		final String msg;
		// archives are limited to 2 GB
		if (totalSize + srcSize >= 2147483648L)
		{
			// The move title is the default; it is replaced with the copy title when isCopy is
			// set.
			title = fragment.getResources().getString(R.string.explorer_move);
			if (isCopy)
				title = fragment.getResources().getString(
					R.string.explorer_copy);
			final String msg_ = fragment.getResources().getString(
				R.string.error_compress_file_limit);
			fragment.showBaseDialog(title, msg_, 0, new DismissingListener(), ButtonType.OK.getValue());
		}
		else if (diskRemain < totalSize + srcSize)
		{
			// Example: a totalSize of 500,000,000 plus a srcSize of 1,000,000,000 is
			// 1,500,000,000, which is under the limit. With 1,200,000,000 bytes free, this branch
			// shows the disk-full dialog.
			title = fragment.getResources().getString(R.string.explorer_move);
			if (isCopy)
				title = fragment.getResources().getString(
					R.string.explorer_copy);
			msg = fragment.getResources().getString(R.string.error_disk_full);
			fragment.showBaseDialog(title, msg, 0, new DismissingListener(), ButtonType.OK.getValue());
		}
		else if (isCopy)
		{
			final CompressTaskListener clListener = new CompressTaskListener(
				fragment, 105,
				reloadOnDone);
			fragment.taskId = ((ArchivePresenter)fragment.filePresenter).copyInArchive(selectedItems, fileInfo, clListener,
				fragment.itemActionListener);
		}
		else
		{
			final CompressTaskListener clListener = new CompressTaskListener(
				fragment, 106,
				reloadOnDone);
			fragment.taskId = ((ArchivePresenter)fragment.filePresenter).moveInArchive(selectedItems, fileInfo, clListener,
				fragment.itemActionListener);
		}
	}
}
