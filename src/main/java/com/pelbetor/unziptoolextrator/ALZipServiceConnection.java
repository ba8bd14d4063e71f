/*
 * Keeps ALZipAndroid's serviceBinder field in step with the bound service: on connect the binder
 * is cast to ZipServiceBinder and stored on the owner, and on disconnect the field is set back to
 * null so the owner can test it before use.
 */
package com.pelbetor.unziptoolextrator;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.service.ZipServiceBinder;

class ALZipServiceConnection implements ServiceConnection {
	final ALZipAndroid owner;

	ALZipServiceConnection(ALZipAndroid owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Logger.info("ALZipAndroid", "serviceConnected");
		owner.serviceBinder = (ZipServiceBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		Logger.info("ALZipAndroid", "serviceDisconnected");
		owner.serviceBinder = null;
	}
}
