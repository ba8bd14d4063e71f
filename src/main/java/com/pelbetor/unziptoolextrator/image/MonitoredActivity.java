/*
 * Activity that forwards its create, start, stop and destroy events to the
 * MonitoredActivityListener objects in its list. Each forward runs after the superclass handler,
 * and listeners are called in list order.
 */
package com.pelbetor.unziptoolextrator.image;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class MonitoredActivity extends NoSearchActivity {
	/**
	 * Walked with a plain iterator, so changing the list inside a callback throws
	 * ConcurrentModificationException.
	 */
	private final ArrayList listeners = new ArrayList();

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Iterator iterator = this.listeners.iterator();

		while (iterator.hasNext()) {
			MonitoredActivityListener listener = (MonitoredActivityListener) iterator
					.next();
			listener.onActivityCreated(this);
		}

	}

	protected void onDestroy() {
		super.onDestroy();
		Iterator iterator = this.listeners.iterator();

		while (iterator.hasNext()) {
			MonitoredActivityListener listener = (MonitoredActivityListener) iterator
					.next();
			listener.onActivityDestroyed(this);
		}

	}

	protected void onStart() {
		super.onStart();
		Iterator iterator = this.listeners.iterator();

		while (iterator.hasNext()) {
			MonitoredActivityListener listener = (MonitoredActivityListener) iterator
					.next();
			listener.onActivityStarted(this);
		}

	}

	protected void onStop() {
		super.onStop();
		Iterator iterator = this.listeners.iterator();

		while (iterator.hasNext()) {
			MonitoredActivityListener listener = (MonitoredActivityListener) iterator
					.next();
			listener.onActivityStopped(this);
		}

	}
}
