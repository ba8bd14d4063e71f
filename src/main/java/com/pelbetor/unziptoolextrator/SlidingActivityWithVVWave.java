/*
 * Base activity that can bind VVaveService. On a fresh creation it records this launch in shared
 * preferences. Unless this is the first launch or the app is in native mode, it binds the service
 * when the intent carries show_vvave. VVaveServiceConnection stores the remote interface and
 * reports the app version through bindApp. saveVVaveData then runs on every resume and before
 * unbinding in onDestroy, and the remote calls return fixed negative codes instead of throwing.
 */
package com.pelbetor.unziptoolextrator;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.util.FileUtil;
import com.dorvira.vvave.VVaveAction;
import com.dorvira.vvave.VVaveService;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.zig.ActivityHook;

public class SlidingActivityWithVVWave extends SlidingActivity {
	/**
	 * Set and cleared by VVaveServiceConnection; null until the service connects.
	 */
	VVaveAction vvaveService;
	private final int requestCode = 0x102;
	/**
	 * True only when this instance bound the service, so onDestroy unbinds exactly what onCreate
	 * bound.
	 */
	private boolean showVVave;

	protected ServiceConnection vvaveConnection = new VVaveServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityHook.attach(this);
		// A restored instance skips all of this, so showVVave stays false and nothing is bound or
		// unbound.
		if (savedInstanceState == null) {
			SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preference_name),
					Context.MODE_PRIVATE);
			int lastVersion = preferences.getInt(getString(R.string.key_first_update_app), 0);
			boolean isNativeMode = false;
			// Native mode is probed only when no version code is stored yet.
			if (lastVersion == 0) {
				isNativeMode = FileUtils.isNativeMode(FileUtil.getInternalStoragePath());
			}
			int firstLaunch = preferences.getInt(getString(R.string.key_first_app), 0);
			// This start is recorded (key_first_app) with the version code it ran
			// (key_first_update_app) only after the reads above, so the first start binds nothing.
			int versionCode = 0;
			try {
				// versionCode stays 0 if the lookup fails, and the next start reads that as no
				// stored version.
				versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			preferences.edit().putInt(getString(R.string.key_first_app), 1)
					.putInt(getString(R.string.key_first_update_app), versionCode).apply();
			// firstLaunch is 0 when the key has never been written, so the very first start
			// returns here.
			if (firstLaunch == 0 || isNativeMode) {
				return;
			}

			showVVave = getIntent().getBooleanExtra("show_vvave", false);
			if (showVVave) {
				// Clearing the extra on the held intent means later reads of it see false.
				getIntent().putExtra("show_vvave", false);
				Intent i = new Intent(this, VVaveService.class);
				startService(i);
				// Starting the service as well as binding it keeps the service running after
				// unbind until it is stopped.
				bindService(i, vvaveConnection, BIND_AUTO_CREATE);
				Logger.debug("VVave", "bind IVVaveAction");
			}

		}
	}

	protected String getLogTag() {
		return "SlidingActivityWithVVWave";
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (showVVave) {
			// Data is saved before unbindService, while the connection may still be live.
			saveVVaveData();
			unbindService(vvaveConnection);
			Logger.debug("VVave", "unbind IVVaveAction");
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showVVave) {
			// Until the service connects, vvaveService is null and this call returns the
			// generic-error code.
			saveVVaveData();
		}
	}

	// Returns the service result, or an error code when the remote call fails
	protected int bindApp(int requestCode, String vv_list) {
		int result;
		try {
			// A null vvaveService throws NullPointerException here, which the second catch turns
			// into the other code.
			result = vvaveService.applyNamed(requestCode, vv_list);
			Logger.debug("VVave", "bindApp");
		} catch (RemoteException e) {
			Logger.debug("VVave", e.toString());
			result = -2147475455;
		} catch (Exception e) {
			Logger.debug("VVave", e.toString());
			result = -2147475456;
		}
		return result;
	}

	/**
	 * Empty hook that subclasses can override.
	 */
	protected void showArchiveDialog(String title, String message, String category) {};

	protected int saveVVaveData() {
		int result;
		try {
			result = vvaveService.saveData();
			Logger.debug("VVave", "saveData");
		} catch (RemoteException e) {
			Logger.debug("VVave", e.toString());
			result = -2147475455;
		} catch (Exception e) {
			Logger.debug("VVave", e.toString());
			result = -2147475456;
		}
		return result;
	}

	public String getAppVersion() {
		// Falls back to "unknown" when the package lookup fails; this is the value
		// VVaveServiceConnection sends through bindApp.
		String appVersion = null;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appVersion = "unknown";
		}

		return appVersion;
	}

}
