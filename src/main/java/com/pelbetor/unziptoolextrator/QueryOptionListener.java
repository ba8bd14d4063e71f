/*
 * Converts a check dialog's outcome into a bundle for the waiting callback, always with query_type
 * 1. The option_type values are: positive 2, neutral 3, negative 4 and cancel 5. Button choices
 * also carry the apply-to-all checkbox under the key "appy_all", spelled exactly as written, which
 * receivers must use.
 */
package com.pelbetor.unziptoolextrator;

import android.app.DialogFragment;
import android.os.Bundle;

import com.dorvira.example.dialog.CheckDialogListener;
import com.dorvira.lib.baseexplorer.c.BundleCallback;

public class QueryOptionListener implements CheckDialogListener
{

	final AlzipImageViewerActivity activity;
	private BundleCallback callback;

	public QueryOptionListener(AlzipImageViewerActivity activity, BundleCallback callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onPositive(DialogFragment dialog, boolean applyToAll)
	{
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putInt("query_type", 1);
		bundle.putInt("option_type", 2);
		bundle.putBoolean("appy_all", applyToAll);
		callback.onResult(bundle);
	}

	@Override
	public void onNegative(DialogFragment dialog, boolean applyToAll)
	{
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putInt("query_type", 1);
		bundle.putInt("option_type", 4);
		bundle.putBoolean("appy_all", applyToAll);
		callback.onResult(bundle);
	}

	@Override
	public void onNeutral(DialogFragment dialog, boolean applyToAll)
	{
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putInt("query_type", 1);
		bundle.putInt("option_type", 3);
		bundle.putBoolean("appy_all", applyToAll);
		callback.onResult(bundle);
	}

	/**
	 * Unlike the button handlers, this one does not dismiss the dialog and omits the apply-all
	 * flag, so a Bundle reader gets false for it.
	 */
	@Override
	public void onCancelled(DialogFragment dialog, boolean applyToAll) {
		Bundle bundle = new Bundle();
		bundle.putInt("query_type", 1);
		bundle.putInt("option_type", 5);
		callback.onResult(bundle);
	}
}
