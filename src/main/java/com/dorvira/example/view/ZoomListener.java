package com.dorvira.example.view;

/**
 * The listener handles zooming events and the reset event.
 */
public interface ZoomListener {

    /**
     * The event fires when the current zoom scale changed.
     *
     * @param scale The new scale.
     */
    public void onZoomChanged(float scale);

    /**
     * The event fires when the zoom scale is reset.
     */
    public void onZoomReset();
}
