/*
 * Moves the current page's offset and scale linearly from start to end values as progress runs,
 * reapplying the zoom matrix each step.
 */
package com.dorvira.example.image;

class TransformAnimation extends AnimationRunnable {

	final ImageViewerActivity activity3;

	float startOffsetX;
	float startOffsetY;
	float startScale;
	float endOffsetX;
	float endOffsetY;
	float endScale;
	TransformAnimation(ImageViewerActivity activity) {
		super(activity);
		activity3 = activity;
	}
	
	@Override
	public void applyProgress(float delta) {
		// Linear interpolation: start 0, end 100 and progress 0.25 give an offset of 25.
		pageView.offsetX = (endOffsetX - startOffsetX) * delta + startOffsetX;
		pageView.offsetY = (endOffsetY - startOffsetY) * delta + startOffsetY;
		pageView.scale = (endScale - startScale) * delta + startScale;
		activity3.applyZoomMatrix(activity3.items.get(activity3.currentPosition).image, activity3.getZoomState(activity3.currentPosition));
	}
}
