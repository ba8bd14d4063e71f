/*
 * Turns pinch gestures into a span delta stored on the grid view. onScaleBegin records the
 * starting span and marks the grid as scaling, and onScale reports and logs a delta once it grows
 * large enough.
 */
package com.dorvira.example.view;

import android.view.ScaleGestureDetector;

import com.pelbetor.unziptoolextrator.file.Logger;

class GridScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    float lastSpan;
    final DndGridView gridView;

    GridScaleListener(DndGridView ctx) {
        gridView = ctx;
        lastSpan = 0;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float span = detector.getCurrentSpan() - lastSpan;
        // A delta is reported only when it exceeds 50 pixels, for example a start of 300 and a
        // current span of 360 gives 60. Resetting lastSpan to 0 then blocks further reports until
        // the next onScaleBegin.
        if(lastSpan != 0 && Math.abs(span) > 50) {
            lastSpan = 0;
            gridView.pinchDelta = span;
            Logger.log("DndGridView", span + "");
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastSpan = detector.getCurrentSpan();
        gridView.scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        lastSpan = 0;
    }
}
