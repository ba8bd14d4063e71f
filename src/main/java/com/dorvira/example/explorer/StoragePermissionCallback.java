/*
 * Permission callback for storage access. A request asks the system for write and read external
 * storage together, and a refusal shows a toast saying storage cannot be read.
 */
package com.dorvira.example.explorer;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.dialog.PermissionCallback;

class StoragePermissionCallback implements PermissionCallback {
	final ExplorerFragment fragment;
	
	StoragePermissionCallback(ExplorerFragment fragment) {
		this.fragment = fragment;
	}
	
	// Request Android 6.0 runtime storage permissions
	@Override
	public void requestPermission() {
		// The activity, not the fragment, is passed here, so the result with request code 1 is
		// delivered to the activity's permission result callback.
		ActivityCompat.requestPermissions(
				fragment.getActivity(),
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE},
				1);
	}

	@Override
	public void onPermissionDenied() {
		Toast.makeText(fragment.getActivity(), R.string.permission_denied_cannot_read_storage, Toast.LENGTH_SHORT).show();
	}
}
