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
		// One receiver handles both actions, and onReceive dispatches on the action. Other actions
		// are ignored.
		IntentFilter filter = new IntentFilter("com.pelbetor.unziptoolextrator.MEDIA_UNMOUNTED");
		filter.addAction("com.pelbetor.unziptoolextrator.MEDIA_MOUNTED");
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
			// Stays empty when the intent has no extras. Bundle.getString returns null when the
			// extras lack a "path" key, so callbacks can get null.
			String data = "";
			if (intent != null && intent.getExtras() != null)
			{
				data = intent.getExtras().getString("path");
			}
			if (intent.getAction().equals("com.pelbetor.unziptoolextrator.MEDIA_MOUNTED"))
			{
				listener.onMediaMounted(data);
			}
			else if (intent.getAction().equals("com.pelbetor.unziptoolextrator.MEDIA_UNMOUNTED"))
			{
				listener.onMediaUnmounted(data);
			}
		}
	}
}
