/*
 * Registers on construction for the media scanner finished broadcast and tells the callback each
 * time one arrives. When a scan was flagged in shared preferences and showToast is set, it also
 * shows a toast, clears the flag and unregisters itself.
 */
package com.pelbetor.unziptoolextrator.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.MediaScanFinishedCallback;

public class MediaScanFinishedListener extends BroadcastReceiver
{	
	MediaScanFinishedCallback listener = null;		
	Context context;
	boolean showToast = false;
	SharedPreferences preferences;
	
	public MediaScanFinishedListener( Context context, MediaScanFinishedCallback listener, boolean showToast )
	{
		this.listener = listener;		
		this.context = context;
		this.showToast = showToast;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addDataScheme("file");
		context.registerReceiver(this, filter);
		// The preferences come from the app's named file in private mode, and the flag key is read
		// again on each broadcast.
		preferences = context.getSharedPreferences(context.getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
	}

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
			listener.onMediaScanFinished();
		}
		String key = context.getString(R.string.key_start_mediascan);
		// The flag defaults to false, so when no value is stored the toast and self-removal are
		// skipped.
		if (preferences.getBoolean(key, false))
		{
			if (showToast )
			{
				Toast.makeText(context, R.string.media_scanner_finish, Toast.LENGTH_SHORT).show();
				// commit() writes synchronously, so the flag is cleared before the receiver
				// removes itself. After that unregister must not be called again, because a second
				// unregisterReceiver throws.
				preferences.edit().putBoolean(key, false).commit();
				unregister(context);
			}
		}
	}
}
