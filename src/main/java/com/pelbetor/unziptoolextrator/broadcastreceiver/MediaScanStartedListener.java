/*
 * When a broadcast arrives, tells its callback, if one is set, that a media scan started. When
 * showToast is set it also shows a toast and unregisters itself after the first broadcast, so
 * unregister must not be called again.
 */
package com.pelbetor.unziptoolextrator.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.MediaScanStartedCallback;

public class MediaScanStartedListener extends BroadcastReceiver
{
	MediaScanStartedCallback listener;
	boolean showToast;

	public void unregister( Context context )
	{
		context.unregisterReceiver(this);
		listener = null;
	}
	
	@Override
	public void onReceive( Context context, Intent intent ) 
	{
		if (listener != null)
		{
			listener.onMediaScanStarted();
		}
		if (showToast)
		{
			Toast.makeText(context, R.string.media_scanner_start, Toast.LENGTH_SHORT).show();
			unregister(context);
		}
	}

}
