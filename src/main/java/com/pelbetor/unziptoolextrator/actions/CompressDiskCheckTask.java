/*
 * Decides, once the total size of the items to compress arrives, whether compression may go ahead.
 * It checks first against the 2 GiB archive limit, then against free space on the volume holding
 * the presenter's root item. Only when both checks pass does it open the compress dialog.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.ProgressBar;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.listener.ProgressVisibilityListener;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.example.util.FileUtil;

class CompressDiskCheckTask
	extends ProgressVisibilityListener
{
	final AlzipExplorerFragment	fragment;

	CompressDiskCheckTask(final AlzipExplorerFragment fragment,
		final ProgressBar pressBar_)
	{
		super(pressBar_);
		this.fragment = fragment;
	}

	@Override
	public void onRename(final Object userData_)
	{
		// The result must be a non-null Long, or the cast or the unboxing in hideProgress throws.
		hideProgress((Long) userData_);
	}

	@Override
	public void hideProgress(final Long totalSize)
	{
		super.hideProgress(totalSize);
		// archives are limited to 2 GB
		if (totalSize >= 2147483648L)
		{
			final String title = fragment.getResources().getString(
				R.string.explorer_compress);
			final String msg = fragment.getResources().getString(
				R.string.error_compress_file_limit);
			fragment.showBaseDialog(title, msg, 0, new DismissingListener(), ButtonType.OK.getValue());
		}
		else
		{
			// Example: a totalSize of 800,000,000 with 500,000,000 bytes free gives the disk-full
			// dialog. With 900,000,000 bytes free, the compress dialog opens.
			final long diskRemain = FileUtil.getAvailableSpace(fragment.filePresenter.getRootItem()
				.getPath());
			if (diskRemain < totalSize)
			{
				final String title = fragment.getResources().getString(
					R.string.explorer_compress);
				final String msg = fragment.getResources().getString(
					R.string.error_disk_full);
				fragment.showBaseDialog(title, msg, 0, new DismissingListener(), ButtonType.OK.getValue());
			}
			else
				fragment.showCompressDialog();
		}
	}
}
