/*
 * Bridges the password dialog to a BundleCallback. Both outcomes dismiss the dialog and send a
 * bundle with query_type 2.
 */
package com.pelbetor.unziptoolextrator;

import android.app.DialogFragment;
import android.os.Bundle;

import com.dorvira.lib.baseexplorer.c.BundleCallback;

class PasswordDialogListener implements com.pelbetor.unziptoolextrator.compressdialog.PasswordDialogListener
{

	final AlzipImageViewerActivity activity;
	private BundleCallback callback;

	public PasswordDialogListener(AlzipImageViewerActivity activity, BundleCallback callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onPasswordEntered(DialogFragment dialog, String password)
	{
		dialog.dismiss();
			
		// Stores the password on the activity as well as passing it in the bundle.
		activity.password = password;
		Bundle bundle = new Bundle();
		bundle.putInt("query_type", 2);
		bundle.putString("password", password);
		callback.onResult(bundle);
	}

	@Override
	public void onCancel(DialogFragment dialog)
	{
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putInt("query_type", 2);
		// Sends a cancel flag instead of a password. The callback runs before the activity
		// finishes, so it still sees a live activity.
		bundle.putBoolean("password_iscancel", true);
		callback.onResult(bundle);

		activity.finish();
	}

}
