/*
 * Stores the VVave remote interface on the activity when the service connects and immediately
 * calls bindApp with code 258 and the app version. On disconnect it clears the field.
 */
package com.pelbetor.unziptoolextrator;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvira.vvave.VVaveActionStub;

class VVaveServiceConnection implements ServiceConnection {
	final SlidingActivityWithVVWave activity;

	VVaveServiceConnection(SlidingActivityWithVVWave activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		activity.vvaveService = VVaveActionStub.asInterface(service);
		// 258 equals 0x102, the value of the activity's private requestCode field.
		activity.bindApp(258, activity.getAppVersion());
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		activity.vvaveService = null;
	}
};
