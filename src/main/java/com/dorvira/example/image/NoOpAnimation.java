/*
 * A TransformAnimation whose cancel returns false; double taps zoom with it.
 */
package com.dorvira.example.image;

class NoOpAnimation extends TransformAnimation {
	
	final ImageViewerActivity activity6;
	NoOpAnimation(ImageViewerActivity activity) {
		super(activity);
		activity6 = activity;
	}
	
	@Override
	public boolean cancel() {
		return false;
	}

}
