/*
 * Lets an activity stay bound to VVaveService for its lifetime and ask it to save data. onCreate
 * starts and binds the service, onResume requests a save, and onDestroy saves and unbinds.
 * Subclasses learn when the binding arrives or drops through two abstract callbacks.
 */
package com.dorvira.vvave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public abstract class VVaveActivity extends Activity {
    protected VVaveAction action;
    protected boolean bound;
    protected ServiceConnection serviceConnection;

    public VVaveActivity() {
        action = null;
        bound = false;
        serviceConnection = new ActivityServiceConnection(this);
    }

    /**
     * Calls IVVaveAction saveData on the bound service
     *
     * @return Operation result
     */
    protected int saveData() {
        int resultCode;
        // Binding completes asynchronously after bindService returns, so the save in the first
        // onResume can still find action null.
        if (action == null) {
            // not connected to the service
            resultCode = -2147479551;
        } else {
            try {
                resultCode = action.saveData();
                Log.d(VVaveConstants.LOG_PREFIX, "saveData");
            } catch (RemoteException e) {
                Log.d(VVaveConstants.LOG_PREFIX, e.toString());
                resultCode = -2147475455;
            } catch (Exception ex) {
                Log.d(VVaveConstants.LOG_PREFIX, ex.toString());
                resultCode = -2147475456;
            }
        }
        return resultCode;
    }

    /**
     * Starts and binds the Service
     */
    protected void bindToService() {
        if (!bound) {
            Intent bindIntent = new Intent(VVaveActivity.this, VVaveService.class);
            // Starting as well as binding keeps the service running after unbind, since
            // VVaveService returns START_STICKY; binding alone would tie its life to the
            // connection.
            startService(bindIntent);
            Log.d(VVaveConstants.LOG_PREFIX, "start VVaveService");
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.d(VVaveConstants.LOG_PREFIX, "bind IVVaveAction");
        }
    }

    /**
     * Saves data and unbinds from the Service
     */
    protected void unbindFromService() {
        if (bound) {
            // saveData
            saveData();
            unbindService(serviceConnection);
            Log.d(VVaveConstants.LOG_PREFIX, "unbind IVVaveAction");
        }
    }

    /**
     * Override function
     */
    protected abstract void onServiceConnected();

    /**
     * Override function
     */
    protected abstract void onServiceDisconnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindToService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindFromService();
    }

    @Override
    public void onResume() {
        super.onResume();

        // saveData
        saveData();
    }
}
