/*
 * Applies pinch zoom to the current page by changing its TransformationInfo scale and reapplying
 * the zoom matrix, setting interactionLocked for the length of the gesture.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.view.ScaleGestureDetector;

class ImageScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	final ImageViewerActivity activity;
	ImageScaleListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onScale(ScaleGestureDetector scaleDetector) {
		// Span changes of 2 px or less are ignored.
		if (Math.abs(scaleDetector.getCurrentSpan()
				- scaleDetector.getPreviousSpan()) > 2.0f) {
			
			Bitmap bitmap = activity.bitmaps.get(activity.currentPosition);
			if(ImageViewerActivity.placeholderBitmap != bitmap ) {
				TransformationInfo txInfo = activity.getZoomState(activity.currentPosition);
				// Scale moves by 0.003 per pixel of span change, so spreading fingers 100 px adds
				// 0.3, clamped to maxScale when growing and minScale when shrinking.
				float sx = 0.003f * (scaleDetector.getCurrentSpan() - scaleDetector
						.getPreviousSpan());

				if (sx > 0 && txInfo.scale < txInfo.maxScale) {
					txInfo.scale = txInfo.scale + sx;
					txInfo.scale = Math.min(txInfo.scale, txInfo.maxScale);

					activity.applyZoomMatrix(activity.items.get(activity.currentPosition).image, activity.getZoomState(activity.currentPosition));

				} else if (sx < 0 && txInfo.scale > txInfo.minScale) {
					txInfo.scale = txInfo.scale + sx;
					txInfo.scale = Math.max(txInfo.scale, txInfo.minScale);

					activity.applyZoomMatrix(activity.items.get(activity.currentPosition).image, activity.getZoomState(activity.currentPosition));
				}

			}
		}
		// Returning true even for ignored steps makes the detector treat each event as consumed.
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		activity.interactionLocked = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		activity.interactionLocked = false;
	}    

}
