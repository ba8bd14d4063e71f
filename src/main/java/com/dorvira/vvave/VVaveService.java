package com.dorvira.vvave;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorvira.vvave.service.StatisticController;

public class VVaveService extends Service {
    /**
     * The binder is created with the service, but its calls read actionService only when they run.
     */
    VVaveActionStub binder = new ServiceBinder(this);

    protected StatisticController actionService;

    /**
     * Creates the controller lazily; repeat calls keep the same instance.
     */
    private void ensureActionService() {
        if (actionService == null) {
            actionService = new StatisticController(this);
        }
    }

    /**
     * Called by the system when the service is first created. Do not call this
     * method directly
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(VVaveConstants.LOG_PREFIX, "Create VVaveService");

        // Init
        ensureActionService();
    }

    /**
     * Called by the system every time a client explicitly starts the service by
     * calling startService(Intent), providing the arguments it supplied and a
     * unique integer token representing the start request. Do not call this
     * method directly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(VVaveConstants.LOG_PREFIX, "Start VVaveService");

        // Init
        ensureActionService();
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    /**
     * Called by the system to notify a Service it is no longer used and is being
     * removed. Do not call this method directly
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(VVaveConstants.LOG_PREFIX, "Destroy VVaveService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(VVaveConstants.LOG_PREFIX, "Bind VVaveService");

        // The controller must exist before the returned binder can forward any call.
        ensureActionService();
        return binder;
    }
}
