/*
 * Callbacks that MonitoredActivity invokes after its own create, destroy, start and stop handlers.
 */
package com.pelbetor.unziptoolextrator.image;

public interface MonitoredActivityListener {
   void onActivityCreated(MonitoredActivity activity);

   void onActivityDestroyed(MonitoredActivity activity);

   void onActivityStarted(MonitoredActivity activity);

   void onActivityStopped(MonitoredActivity activity);
}
