/*
 * Listener for the dialog shown when storage permission is missing. Positive retries
 * requestSdCardAccess, while negative and neutral both show the same permission-failure toast.
 * Every answer first runs the base DismissingListener handling.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.dialog.DismissingListener;

class PermissionFailCallback extends DismissingListener {
	final ExplorerFragment fragment;
	
	PermissionFailCallback(ExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPositive(DialogFragment dialog) {
		super.onPositive(dialog);
		fragment.requestSdCardAccess();
	}
	
	@Override
	public void onNegative(DialogFragment dialog) {
		super.onNegative(dialog);
		Toast.makeText(fragment.getActivity(), R.string.toast_permission_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNeutral(DialogFragment dialog) {
		super.onNeutral(dialog);
		Toast.makeText(fragment.getActivity(), R.string.toast_permission_fail, Toast.LENGTH_SHORT).show();
	}
}
