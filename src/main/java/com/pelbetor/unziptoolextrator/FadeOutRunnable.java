/*
 * Closes a ProposeEasterEggActivity in two timed steps using the activity's dismissState counter.
 * The first run fades mainView out and reposts this same runnable after the platform's medium
 * animation time. The second run finishes the activity.
 */
package com.pelbetor.unziptoolextrator;

import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

class FadeOutRunnable implements Runnable {
    final ProposeEasterEggActivity activity;

    FadeOutRunnable(ProposeEasterEggActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // First run fades the view out, the next one closes the activity
        if (activity.dismissState == 0) {
            // Incrementing before the repost is what sends the reposted run into the finish
            // branch.
            activity.dismissState++;
            activity.mainView.setAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), android.R.anim.fade_out));
            activity.mainView.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(this, activity.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        } else {
            activity.finish();
        }
    }
}
