package com.pelbetor.unziptoolextrator;

import android.app.Activity;
import android.os.Bundle;

import com.pelbetor.unziptoolextrator.file.Logger;

/**
 * Base of the app's plain (non-sliding) activities. Each subclass names itself with getLogTag,
 * the tag its creation and destruction are logged under.
 */
public abstract class BaseActivity extends Activity {

	protected abstract String getLogTag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(getLogTag(), "onCreate");
	}

	@Override
	protected void onDestroy() {
		Logger.log(getLogTag(), "onDestroy");
		super.onDestroy();
	}
}
