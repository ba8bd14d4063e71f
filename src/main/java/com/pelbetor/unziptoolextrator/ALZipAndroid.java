package com.pelbetor.unziptoolextrator;

import android.app.Application;
import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * The Application singleton. getContext and getAppContext are the same application context under
 * two names.
 */
public class ALZipAndroid extends Application {
	private static ALZipAndroid instance;

	public static ALZipAndroid getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Called by a presenter whenever one of its tasks ends. The tasks run in the bound service,
	 * which is not part of the build yet, so there is nothing to release here yet.
	 */
	public void onTaskFinished() {
	}

	/**
	 * Files and folders that were deleted or moved away: the media scanner drops them from the
	 * media store.
	 */
	public void notifyPathsRemoved(String[] paths) {
		MediaScannerConnection.scanFile(this, paths, null, null);
	}
}
