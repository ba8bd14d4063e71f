/*
 * Checks, once the size of an archive's current contents arrives, whether adding one more file
 * keeps the archive under the 2 GiB limit. If it does not, it shows an error dialog; otherwise it
 * starts the add through the fragment's presenter. onRename casts the incoming result to Long and
 * passes it to hideProgress, so that result must be a non-null Long.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.ProgressBar;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.presenter.ArchivePresenter;
import com.pelbetor.unziptoolextrator.listener.ProgressVisibilityListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.DismissingListener;

import java.util.List;

class AddFileSizeCheckTask
	extends ProgressVisibilityListener
{
	final FileItem	target;
	final FileInfo destination;
	final List files;
	final AlzipExplorerFragment	fragment;

	AddFileSizeCheckTask(final AlzipExplorerFragment fragment,
		final ProgressBar pressBar_, final FileItem target_,
		final List files_, final FileInfo destination_)
	{
		super(pressBar_);
		this.fragment = fragment;
		target = target_;
		files = files_;
		destination = destination_;
	}

	@Override
	public void onRename(final Object userData_)
	{
		hideProgress((Long)userData_);
	}

	@Override
	public void hideProgress(final Long origSize)
	{
		super.hideProgress(origSize);
		// Example: an origSize of 1,800,000,000 plus a srcSize of 400,000,000 gives 2,200,000,000.
		// That reaches 2,147,483,648, so the limit dialog is shown.
		final long srcSize = target.getSize();
		// archives are limited to 2 GB
		if (origSize + srcSize >= 2147483648L)
		{
			final String title = fragment.getResources().getString(
			R.string.explorer_addfile);
			final String msg = fragment.getResources().getString(R.string.error_compress_file_limit);
			fragment.showBaseDialog(title, msg, 0, new DismissingListener(), ButtonType.OK.getValue());
		}
		else
		{
			final CompressTaskListener clListener = new CompressTaskListener(
				fragment, 102, false);
			// The returned id is kept in taskId so that cancelTask can stop the add later.
			// filePresenter must be an ArchivePresenter, or the cast throws.
			fragment.taskId = ((ArchivePresenter)fragment.filePresenter).addInArchive(files, destination, clListener, fragment.itemActionListener);
		}
	}
}
