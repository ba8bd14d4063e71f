/*
 * Per-page zoom state: offsets, pivot, current scale and its limits, plus a Matrix. update resets
 * it to the fitted transform for a bitmap and sets the zoom range.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class TransformationInfo {

	float offsetX;
	float offsetY;
	float pivotX;
	float pivotY;
	float scale;
	float fillRatio;
	float maxScale;
	float minScale;
	float baseScale;
	Matrix matrix;
	
	public TransformationInfo() {
		matrix = new Matrix();
	}
	
	public void update(float viewWidth, float viewHeight, Bitmap bitmap) {

		
		float[] mtx = new float[3];
		ImageViewerActivity.computeFitTransform(viewWidth, viewHeight, bitmap, mtx);
		offsetX = mtx[0];
		offsetY = mtx[1];
		fillRatio = mtx[2];
		
		scale = fillRatio;
		
		// Max scale is twice the fit ratio when that ratio is above 1 and not 6, else 6; e.g. 2.5
		// gives 5.0, 0.4 gives 6.
		if(fillRatio == 6.0f) {
			maxScale = 6.0f;
		} else if(fillRatio > 1.0f) {
			maxScale = 2 * fillRatio;
		} else {
			maxScale = 6.0f;
		}
		minScale = scale;
		baseScale = scale;
	}

	@Override
	public String toString() {
		return "TransformationInfo [offsetX=" + offsetX + ", offsetY="
				+ offsetY + ", pivotX=" + pivotX + ", pivotY=" + pivotY
				+ ", scale=" + scale + ", fillRacio=" + fillRatio
				+ ", maxScale=" + maxScale + ", minScale=" + minScale
				+ ", matrix=" + matrix + "]";
	}
	
}
