/*
 * Hides the viewer's controls once 5000 ms pass with no interaction and no thumbnail-slider use,
 * re-posting itself on the view pager while the slider thumb is tracking or its last touch-up is
 * too recent.
 */
package com.dorvira.example.image;

import android.os.SystemClock;

class AutoHideTask implements Runnable {
	
	final ImageViewerActivity activity;
	
	AutoHideTask(ImageViewerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		long delta = SystemClock.elapsedRealtime() - activity.lastInteractionTime;
		if ( delta > 5000L && activity.controlsVisible && !activity.destroyed) {
			//if thumb slider's thumb is tracking let it continue tracking
			if ( activity.thumbnailSlider.isTracking() ) {
				activity.viewPager.postDelayed(this, 5000L);
			} else {
				delta = SystemClock.elapsedRealtime() - activity.thumbnailSlider.getLastActionUpTime();
				if ( delta >= 5000L ) {
					activity.setControlsVisible(false);
				} else {
					activity.viewPager.postDelayed(this, 5000L - delta);
				}
			}
		}
	}
	
}
