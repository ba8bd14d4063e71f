package com.dorvira.example.explorer;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.provider.Settings;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.compressdialog.LollipopNoticeListener;
import com.dorvira.example.dialog.PermissionDescriptionDialog;

class OverlayPermissionListener implements LollipopNoticeListener {
	final ExplorerFragment fragment;
	
	OverlayPermissionListener(ExplorerFragment fragment) {
		this.fragment = fragment;
	}
	
	// Check for Android 6.0 overlay permission
	@Override
	public void onPositive(DialogFragment dialog) {
		dialog.dismiss();
		// Overlay permission is checked at runtime only from API 23; below that, or when already
		// granted, the flow goes straight to requestSdCardAccess.
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(fragment.getContext())) {
			// Create description
			FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
			Fragment existingDialog = fragment.getFragmentManager().findFragmentByTag("overlayPermissionDescription");
			if (existingDialog != null) {
				transaction.remove(existingDialog);
			}

			PermissionDescriptionDialog overlayDescription = new PermissionDescriptionDialog();
			overlayDescription.setTitleRes(R.string.permission_system_overlay_title);
			overlayDescription.setMessageRes(R.string.permission_system_overlay_message);
			overlayDescription.setCallback(new OverlayPermissionRequest(this));
			// Results come back through setCallback; the target fragment is set as well.
			overlayDescription.setTargetFragment(fragment, 0);

			// An exception from show is dropped; then no description appears and requestSdCardAccess
			// is not called.
			try {
				overlayDescription.show(transaction, "overlayPermissionDescription");
			} catch (Exception e) {
			}
		} else {
			fragment.requestSdCardAccess();
		}
	}

	@Override
	public void onNegative(DialogFragment dialog) {
		// Negative only dismisses; requestSdCardAccess is not called.
		dialog.dismiss();
	}
}
