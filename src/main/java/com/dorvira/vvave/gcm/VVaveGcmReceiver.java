/*
 * Broadcast receiver that only writes a debug log line for each broadcast it receives.
 */
package com.dorvira.vvave.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VVaveGcmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("VVaveGcm", "received");
    }
}
