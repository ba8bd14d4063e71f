package com.pelbetor.unziptoolextrator.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.LocaleChangeCallback;

public class LocaleChangedListener extends BroadcastReceiver
{
	LocaleChangeCallback listener = null;		
	
	/**
	 * Registers itself right away for the system locale broadcast. The caller must call
	 * unregister with a Context able to remove it.
	 */
	public LocaleChangedListener( Context context, LocaleChangeCallback listener )
	{
		this.listener = listener;		
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
	}

	public void unregister( Context context )
	{
		context.unregisterReceiver(this);
		// Clearing the listener makes any broadcast delivered after unregistering do nothing.
		listener = null;
	}
	
	@Override
	public void onReceive( Context context, Intent intent ) 
	{
		if (listener != null)
		{
			listener.onLocaleChanged();
		}
	}
}
