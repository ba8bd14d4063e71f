/*
 * Drives a fixed-length animation frame by frame. Each run turns the elapsed time into a fraction
 * of duration, passes it through the interpolator to applyProgress, and re-posts the activity's
 * pendingAnimation on the current page's image view until the last frame. The activity's animating
 * flag is shared state: the first run sets it and starts the clock, and finishing or cancel clears
 * it.
 */
package com.dorvira.example.image;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

abstract class AnimationRunnable implements Runnable
{
    final ImageViewerActivity activity;
    Interpolator interpolator;
    boolean finished;
    long startTime;
    long duration;
    /**
     * Zoom state of the page that was current when the animation was built; subclasses read their
     * starting values from it.
     */
    TransformationInfo pageView;

    public AnimationRunnable(ImageViewerActivity activity2) {
        this.activity = activity2;
        duration = 200;

        this.pageView = ((ImageViewerActivity) activity).getZoomState(((ImageViewerActivity) activity).currentPosition);
        this.interpolator = AnimationUtils.loadInterpolator(((ImageViewerActivity) activity),
            android.R.interpolator.linear);
    }

    @Override
    public void run()
    {
        if (finished)
            return;

        // A false flag marks the first frame, so the start time is taken here rather than in the
        // constructor.
        if (!((ImageViewerActivity) activity).animating)
        {
            ((ImageViewerActivity) activity).animating = true;
            startTime = SystemClock.elapsedRealtime();
            onStart();
        }

        long curTime = SystemClock.elapsedRealtime();
        long elapsedTime = curTime - startTime;
        boolean last = false;
        if (elapsedTime > duration)
        {
            elapsedTime = duration;
            last = true;
        }

        // Example: 50 ms into a 200 ms run gives 0.25; anything past 200 ms is clamped to 1.0 and
        // marks the last frame.
        float elapsedRatio = (float) elapsedTime / duration;

        applyProgress(interpolator == null ? elapsedRatio : interpolator
            .getInterpolation(elapsedRatio));

        if (!last)
            ((PageViewHolder) ((ImageViewerActivity) activity).items
                .get(((ImageViewerActivity) activity).currentPosition)).image
                .post(((ImageViewerActivity) activity).pendingAnimation);
        else
        {
            ((ImageViewerActivity) activity).animating = false;
            onFinish();
        }
    }

    public abstract void applyProgress(float ratio);

    public boolean cancel()
    {
        // Setting finished makes any run already posted return at once, so no further frames are
        // applied.
        finished = true;
        ((ImageViewerActivity) activity).animating = false;

        return true;
    }

    /**
     * Hooks for subclasses, called on the first frame and after the last one; both do nothing by
     * default.
     */
    public void onStart()
    {
    }

    public void onFinish()
    {
    }
}
