/*
 * Builds the message scroll animation once the message view has been laid out. On its first
 * pre-draw it unregisters itself and creates a linear upward translation that lasts 50 seconds and
 * keeps its end position. It then schedules StartAnimationRunnable to start the animation after 2
 * seconds.
 */
package com.pelbetor.unziptoolextrator;

import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

class ProposeEasterEggPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ProposeEasterEggActivity activity;

    ProposeEasterEggPreDrawListener(ProposeEasterEggActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver observer = activity.messageView.getViewTreeObserver();
        if(observer != null) {
            try {
                // Removing the listener first makes the setup run only once; any exception from
                // the observer here is ignored.
                observer.removeOnPreDrawListener(this);
            } catch (Exception e) {}
        }
        // The view height is only known after layout, which is why this runs in onPreDraw; for
        // example, a 400 px view with a 40 px margin moves up by 440 px.
        activity.fadeAnimation = new TranslateAnimation(0, 0,0, -(activity.messageView.getHeight() + activity.getResources().getDimension(R.dimen.propose_text_bottom_margin)));
        activity.fadeAnimation.setDuration(50000);
        activity.fadeAnimation.setInterpolator(activity.getApplicationContext(), android.R.interpolator.linear);
        activity.fadeAnimation.setFillAfter(true);
        activity.messageView.postDelayed(new StartAnimationRunnable(this),2000);
        // Returning false cancels the current draw pass.
        return false;
    }
}
