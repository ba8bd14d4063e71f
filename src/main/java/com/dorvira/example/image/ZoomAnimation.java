/*
 * Animation that moves the current page's offsets from start to end values while keeping its scale
 * at the current value.
 */
package com.dorvira.example.image;

class ZoomAnimation extends TransformAnimation
{
    final ImageViewerActivity activity;
    
    public ZoomAnimation(ImageViewerActivity activity, float startX,
            float endX, float startY, float endY)
    {
        super(activity);
        this.activity = activity;
        startOffsetX = startX;
        endOffsetX = endX;
        
        startOffsetY = startY;
        endOffsetY = endY;
        
        // Start and end scale both come from the zoom state read at construction, so only the
        // offsets change.
        startScale = pageView.scale;
        endScale = startScale;
    }
}
