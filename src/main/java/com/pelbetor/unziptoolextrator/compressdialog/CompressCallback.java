/*
 * onConfirm receives the chosen archive settings and returns whether the dialog may close;
 * onCancel is called when the user cancels.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.DialogFragment;

import com.pelbetor.unziptoolextrator.core.ArchiveType;

public interface CompressCallback
{
	public boolean onConfirm(DialogFragment dialog, String fileName, String password, ArchiveType archiveType, int compressionMethod, String encoding);
	public void onCancel();
}
