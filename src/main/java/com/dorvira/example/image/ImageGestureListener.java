/*
 * Turns gestures on the image pager into viewer actions: a tap shows the controls, a double tap
 * zooms between the fitted scale and a magnified scale around the tap point, and a fast horizontal
 * fling on a zoomed image changes page once the image edge reaches the view edge. Zoom state comes
 * from the activity's TransformationInfo for the current position.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelbetor.unziptoolextrator.file.Logger;

import java.util.Locale;

class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

	final ImageViewerActivity activity;
	ImageGestureListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		if ( activity.controlsVisible ) {
			activity.setControlsVisible(true);
		} else {
			activity.showControls();
		}

		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		TransformationInfo txInfo = activity.getZoomState(activity.currentPosition);
		Bitmap bitmap = activity.bitmaps.get(activity.currentPosition);
		// No zoom for a missing bitmap or the error placeholder, or when min and max scale are
		// equal and there is no range to move in.
		if ( bitmap == null || txInfo.minScale == txInfo.maxScale || ImageViewerActivity.placeholderBitmap == bitmap ) {
			return super.onDoubleTap(e);
		}

		float imgWidth = bitmap.getWidth();
		float imgHeight = bitmap.getHeight();

		// determine the scale to zoom in
		float pivotX = e.getX();
		float pivotY = e.getY();
		// Target is twice the fitted scale, raised to the scale that fills the view height when
		// that is larger, capped at 6; e.g. base 0.5, image 1000 px tall, view 1500 px: 1.0 loses
		// to 1.5.
		float finalScale = 2f * txInfo.baseScale;
		float autoZoom = activity.viewHeight / imgHeight;
		if ( finalScale < autoZoom ) {
			finalScale = autoZoom > 6.0f ? 6.0f : autoZoom;
		}

		// Rounding both scales to three decimals keeps tiny float drift from making a fitted image
		// look zoomed in the comparison below.
		float currentScale = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", txInfo.scale));
		float baseScale = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", txInfo.baseScale, Locale.ENGLISH));
		TransformAnimation animation = new NoOpAnimation(activity);

		// animate from the original size, to the zoomed size at touch point
		if ( baseScale >= currentScale ) {
			// At or below the base scale the image counts as unzoomed and is zoomed in; otherwise
			// it goes back to the fitted transform. These bounds come from clampOffset at
			// finalScale for the image's near and far edges.
			float mostLeft = ImageViewerActivity.clampOffset(txInfo.pivotX, finalScale, 0, 0);
			float mostTop = ImageViewerActivity.clampOffset(txInfo.pivotY, finalScale, 0, 0);

			float mostRight = ImageViewerActivity.clampOffset(txInfo.pivotX, finalScale, imgWidth, activity.viewWidth);
			float mostBottom = ImageViewerActivity.clampOffset(txInfo.pivotY, finalScale, imgHeight, activity.viewHeight);

			// The tap point goes through inverseMapCoord with the current scale and offset, and
			// clampOffset pairs the result with the view center to give the target offset at
			// finalScale.
			float pivotXCurr = ImageViewerActivity.inverseMapCoord(txInfo.pivotX, currentScale, txInfo.offsetX, pivotX);
			float pivotYCurr = ImageViewerActivity.inverseMapCoord(txInfo.pivotY, currentScale, txInfo.offsetY, pivotY);

			float offsetX = pivotXCurr;
			offsetX = ImageViewerActivity.clampOffset(txInfo.pivotX, finalScale, offsetX, activity.viewWidth / 2.0f);
			// The offset is kept between mostRight and mostLeft; if the scaled image is no wider
			// than the view, its center is paired with the view center instead.
			offsetX = offsetX < mostRight ? mostRight : (offsetX > mostLeft ? mostLeft : offsetX);
			offsetX = imgWidth * finalScale <= activity.viewWidth
					? ImageViewerActivity.clampOffset(txInfo.pivotX, finalScale, imgWidth / 2, activity.viewWidth / 2.0f)
					: offsetX;

			float offsetY = pivotYCurr;
			offsetY = ImageViewerActivity.clampOffset(txInfo.pivotY, finalScale, offsetY, activity.viewHeight / 2.0f);
			offsetY = offsetY < mostBottom ? mostBottom : (offsetY > mostTop ? mostTop : offsetY);
			offsetY = imgHeight * finalScale <= activity.viewHeight
					? ImageViewerActivity.clampOffset(txInfo.pivotY, finalScale, imgHeight / 2, activity.viewHeight / 2.0f)
					: offsetY;

			animation.startScale = currentScale;
			animation.endScale = finalScale;
			animation.startOffsetX = txInfo.offsetX;
			animation.endOffsetX = offsetX;
			animation.startOffsetY = txInfo.offsetY;
			animation.endOffsetY = offsetY;
		}
		// animate from the zoomed size to the original size
		else {
			// computeFitTransform fills offset X, offset Y and fit scale; only the offsets are
			// used, the end scale being the rounded base scale.
			float[] mtx = new float[3];
			ImageViewerActivity.computeFitTransform(activity.viewWidth, activity.viewHeight, activity.bitmaps.get(activity.currentPosition), mtx);
			float offsetX = mtx[0];
			float offsetY = mtx[1];

			animation.startScale = currentScale;
			animation.endScale = baseScale;
			animation.startOffsetX = txInfo.offsetX;
			animation.endOffsetX = offsetX;
			animation.startOffsetY = txInfo.offsetY;
			animation.endOffsetY = offsetY;
		}

		activity.pendingAnimation = animation;
		activity.pendingAnimation.run();

		return super.onDoubleTap(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Logger.log("onFling", "velocityX:" + velocityX);
		// Velocity is in pixels per second; slower flings are not consumed here.
		if(Math.abs(velocityX) < 3000.0f) {
			return false;
		}

		TransformationInfo txInfo = activity.getZoomState(activity.currentPosition);
		if(txInfo == null || txInfo.scale == txInfo.baseScale) {
			return false;
		}

		Bitmap bitmap = activity.bitmaps.get(activity.currentPosition);
		if(bitmap == null) {
			return false;
		}

		float viewWidth = activity.viewWidth;
		float imgWidth = bitmap.getWidth();
		float viewX = ImageViewerActivity.toViewCoord(txInfo.pivotX, txInfo.scale, txInfo.offsetX, imgWidth);
		float fakeViewX = ImageViewerActivity.toViewCoord(txInfo.pivotX, txInfo.scale, txInfo.offsetX, 0.0f);

		// A rightward fling goes back a page once the image's left edge is within 5 px of the
		// view's left side, and a leftward one goes forward once the right edge is within 5 px of
		// the view width.
		if(velocityX > 0 && fakeViewX + 5 >= 0 && activity.currentPosition != 0) {
			activity.viewPager.setCurrentItem(activity.currentPosition - 1);
			return true;
		} else if(velocityX < 0 && viewX <= viewWidth + 5 && activity.currentPosition < (activity.getItemCount() - 1)) {
			activity.viewPager.setCurrentItem(activity.currentPosition + 1);
			return true;
		}
		return false;
	}
}
