/*
 * Background half of the start screen. It creates the temp directory if needed, clears temp files,
 * and initializes the thumbnail extractor and document file operations. It then waits before
 * StartActivity opens the main screen. It returns true whenever it completes, and finishStartup
 * ignores that value.
 */
package com.pelbetor.unziptoolextrator;

import android.content.Intent;
import android.os.AsyncTask;

import com.pelbetor.unziptoolextrator.file.DocumentFileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.dorvira.example.data.AppPaths;

import java.io.File;

class StartupTask extends AsyncTask<Void, Integer, Boolean> {
	final StartActivity activity;

	StartupTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		try {
			File tempDir = new File(AppPaths.getTempDir());
			boolean result = true;
			if (!tempDir.exists()) {
				result = tempDir.mkdirs();
			}
			// A failed mkdirs is only logged; initialization goes on with the same directory.
			if (!result) {
				Logger.debug("MainActivity", "Fail to create temp dir: " + tempDir.getAbsolutePath());
			}
			FileUtils.cleanTempFiles();
			ThumbnailExtractor.init(tempDir);
			DocumentFileOps.initialize(activity);

			if (activity.intentData != null) {
				// A launch with data and NEW_TASK waits 2000 ms; every other launch waits 500 ms.
				if ((activity.intentFlags & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
			         Thread.sleep(2000);
			     } else {
			         Thread.sleep(500);
			     }
			} else {
			     Thread.sleep(500);
			}
		} catch (InterruptedException t) {
		}

		// An interrupt, such as one from cancel(true), ends the wait early but the method still
		// returns true.
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		finishStartup(success);
	}

	protected void finishStartup(final Boolean success) {
		activity.openMain();
	}
}
