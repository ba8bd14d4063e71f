/*
 * Animates the current page back to its fitted offsets, reading start values only when the
 * animation starts.
 */
package com.dorvira.example.image;

class ResetAnimation extends TransformAnimation {

	final ImageViewerActivity activity5;
	ResetAnimation(ImageViewerActivity activity) {
		super(activity);
		activity5 = activity;
	}
	
	@Override
	public void onStart() {
		startOffsetX = pageView.offsetX;
		startOffsetY = pageView.offsetY;
		startScale = pageView.scale;
		float[] mtx = new float[3];
		ImageViewerActivity.computeFitTransform(activity5.viewWidth, activity5.viewHeight, activity5.bitmaps.get(activity5.currentPosition), mtx);
		endOffsetX = mtx[0];
		endOffsetY = mtx[1];
		// End scale is capped at 1, e.g. a fit ratio of 2.5 ends at 1.0.
		endScale = mtx[2] > 1.0f ? 1.0f : mtx[2];
	}
	
}
