package com.dorvira.example.explorer;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorvira.example.dialog.PermissionCallback;

class OverlayPermissionRequest implements PermissionCallback {
	final OverlayPermissionListener owner;
	
	OverlayPermissionRequest(OverlayPermissionListener owner) {
		this.owner = owner;
	}

	// Open the overlay permission settings for this app
	@Override
	public void requestPermission() {
		Intent authorizePermission = new Intent(
				Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 
				Uri.parse("package:" + owner.fragment.getActivity().getPackageName()));
		// Request code 11; the result comes back to the fragment's onActivityResult.
		owner.fragment.startActivityForResult(authorizePermission, 11);
	}

	@Override
	public void onPermissionDenied() {
		// A refusal still continues the flow through requestSdCardAccess.
		owner.fragment.requestSdCardAccess();
	}
}
