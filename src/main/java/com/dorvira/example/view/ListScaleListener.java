/*
 * Turns pinch gestures into a span delta stored on the list view. onScaleBegin records the
 * starting span and marks the list as scaling.
 */
package com.dorvira.example.view;

import android.view.ScaleGestureDetector;

class ListScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

    float lastSpan;
    final DndListView listView;

    ListScaleListener(DndListView ctx) {
        listView = ctx;
        lastSpan = 0;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float span = detector.getCurrentSpan() - lastSpan;
        // Only a change larger than 50 pixels is reported, such as 300 to 240, giving -60. Zeroing
        // lastSpan then allows one report per gesture.
        if(lastSpan != 0 && Math.abs(span) > 50) {
            lastSpan = 0;
            listView.pinchDelta = span;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        lastSpan = detector.getCurrentSpan();
        listView.scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        lastSpan = 0;
    }
}
