/*
 * Runs on the IntentService worker thread: it first fires an optional serialized Callback from the
 * extras, then starts the activity Intent wrapped in the EXTRA_INTENT extra.
 */
package com.dorvira.vvave.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class VVaveGcmIntentService extends IntentService
{
    public VVaveGcmIntentService() {
        super("VVaveGcmIntentService");
    }

    public VVaveGcmIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Callback callback = (Callback)extras.getSerializable("com.dorvira.vvave.extra.CALLBACK");
        if ( callback != null ) {
            callback.fire();
        }

        // start the wrapped activity
        Intent intent2 = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
        // The flags reuse an existing top instance and clear the activities above it; NEW_TASK is
        // needed to start an activity from a Service.
        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                + Intent.FLAG_ACTIVITY_CLEAR_TOP
                + Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
    }
}
