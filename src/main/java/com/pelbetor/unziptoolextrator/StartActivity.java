/*
 * Launch screen that prepares the app and then hands over to MainActivity. onCreate copies the
 * launch intent's data, type and flags into fields and clears the activity's intent. initialize
 * then resets temp state, runs a one-time cleanup of old folders, initializes the archive engine
 * and starts StartupTask. When the task finishes it calls openMain, which forwards the saved data,
 * or requests show_vvave when there is none.
 */
package com.pelbetor.unziptoolextrator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.dorvira.example.util.FileUtil;
import com.dorvira.mystic.Archive;

public class StartActivity extends BaseActivity {
	Uri intentData;
	int intentFlags;
	private String intentType;

	private StartupTask initTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_landing);

		Intent intent = getIntent();
		if (intent != null) {
			intentData = intent.getData();
			intentType = intent.getType();
			intentFlags = intent.getFlags();
		} else {
			intentData = null;
			intentType = null;
		}
		// After this, getIntent returns null; openMain and StartupTask read the copied fields
		// instead.
		setIntent(null);

		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (initTask == null) {
			initialize();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (initTask != null) {
			// cancel(true) interrupts the task's sleep, and AsyncTask then skips onPostExecute, so
			// openMain is not called after destruction.
			initTask.cancel(true);
			initTask = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initialize() {
		ALZipAndroid.getInstance().prepare();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ALZipAndroid.getAppContext());
		String temp = preferences.getString("temp", "");
		// A temp path stored in preferences is deleted if that file still exists.
		if (!TextUtils.isEmpty(temp)) {
			if (FileUtil.fileExists(temp)) {
				FileUtil.deleteFile(temp);
			}
		}

		ThumbnailExtractor.getInstance().clearAll();

		SharedPreferences p = getSharedPreferences(getString(R.string.shared_preference_name), MODE_PRIVATE);
		// The flag defaults to true, so the cleanup runs once; commit writes false synchronously
		// before the code continues.
		boolean isBeforeMove = p.getBoolean(getString(R.string.key_pre_version_move_file), true);
		if (isBeforeMove) {
			FileUtil.cleanupOldAlZipFolders();
			p.edit().putBoolean(getString(R.string.key_pre_version_move_file), false).commit();
		}

		Archive.initializeEnv(FileUtil.getTempEnginePath(), getApplicationInfo().nativeLibraryDir);

		initTask = new StartupTask(this);
		initTask.execute();
	}

	final void openMain() {
		// A portrait lock is released before handing over to the main screen.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		Intent i = new Intent(this, MainActivity.class);
		if (intentData != null) {
			// A launch with data gets NEW_TASK when its original flags lacked it.
			if ((intentFlags & Intent.FLAG_ACTIVITY_NEW_TASK) != Intent.FLAG_ACTIVITY_NEW_TASK) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (intentData != null) {
			i.setDataAndType(intentData, intentType);
		} else {
			// show_vvave is the extra SlidingActivityWithVVWave reads to decide whether to bind
			// its service.
			i.putExtra("show_vvave", true);
		}
		startActivity(i);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected String getLogTag() {
		return "StartActivity";
	}
}
