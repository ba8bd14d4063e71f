/*
 * Compares the total size of the items to compress against the 2 GiB archive limit and opens the
 * compress dialog only when the total is below it. Free disk space is not checked here.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.ProgressBar;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.listener.ProgressVisibilityListener;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.DismissingListener;

class CompressLimitCheckTask extends ProgressVisibilityListener {
	final AlzipExplorerFragment	fragment;

	CompressLimitCheckTask(AlzipExplorerFragment fragment,
			ProgressBar progressBar) {
		super(progressBar);
		this.fragment = fragment;
	}

	@Override
	public void hideProgress(Long totalSize) {
		// The comparison is >=, so a total of exactly 2,147,483,648 bytes is refused while
		// 2,147,483,647 passes.
		super.hideProgress(totalSize);
		// archives are limited to 2 GB
		if (totalSize >= 2147483648L) {
			String title = fragment.getResources().getString(
					R.string.explorer_compress);
			String message = fragment.getResources().getString(
					R.string.error_compress_file_limit);
			fragment.showBaseDialog(title, message, 0, new DismissingListener(), ButtonType.OK.getValue());
		} else {
			fragment.showCompressDialog();
		}
	}

	@Override
	public void onRename(Object result) {
		// result must be a non-null Long, or the cast or the unboxing throws.
		hideProgress((Long) result);
	}
}
