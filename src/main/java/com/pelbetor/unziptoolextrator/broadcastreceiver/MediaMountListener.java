/*
 * Registers on construction for media mounted and unmounted broadcasts and passes each one to the
 * callback, together with the volume path taken from its data. After unregister the callback is
 * cleared, so a late onReceive does nothing.
 */
package com.pelbetor.unziptoolextrator.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.MediaMountCallback;

public class MediaMountListener extends BroadcastReceiver
{
	MediaMountCallback listener = null;		
	Context context;
	
	public MediaMountListener( Context context, MediaMountCallback listener )
	{
		this.listener = listener;		
		this.context = context;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// The system sends these with the volume as a file: Uri, which is the path.
		filter.addDataScheme("file");
		// Registration happens in the constructor, so unregister must be called exactly once;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		context.registerReceiver(this, filter);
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
			// Stays empty when the intent has no data Uri.
			String data = "";
			if (intent != null && intent.getData() != null)
			{
				data = intent.getData().getPath();
			}
			// Broadcasts with any other action are ignored.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
			{
				listener.onMediaMounted(data);
			}
			else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED))
			{
				listener.onMediaUnmounted(data);
			}
		}
	}
}
