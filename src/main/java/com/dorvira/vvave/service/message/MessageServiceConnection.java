/*
 * Receives binding callbacks for MessageActivity. On connect it wraps the binder as a VVaveAction
 * proxy and stores it in the activity's service field; on disconnect it sets that field back to
 * null.
 */
package com.dorvira.vvave.service.message;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvira.vvave.VVaveActionStub;

class MessageServiceConnection implements ServiceConnection {
		final MessageActivity activity;

		MessageServiceConnection(MessageActivity activity) {
			this.activity = activity;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			activity.service = VVaveActionStub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			activity.service = null;
		}
	}
