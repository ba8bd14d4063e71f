/*
 * Relays binding events into the owning VVaveActivity, setting its action reference and bound
 * flag.
 */
package com.dorvira.vvave;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ActivityServiceConnection implements ServiceConnection {
    final VVaveActivity activity;

    ActivityServiceConnection(VVaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // 연결
        activity.action = VVaveActionStub.asInterface(service);
        activity.bound = true;
        activity.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The subclass callback runs before action is cleared, so it still sees the old reference.
        activity.onServiceDisconnected();
        // 접속 종료
        activity.bound = false;
        activity.action = null;
    }
}
