/*
 * Receives one full-size page image: it toggles the page's progress bar around the load, swaps a
 * null bitmap for a shared error placeholder, and either shows the bitmap with a fresh zoom state
 * or hands it to cacheBitmap when the page is gone.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ProgressBar;

import com.pelbetor.unziptoolextrator.R;

class ImageLoadCallback implements ThumbnailCallback {

	final ImageViewerActivity activity;

	int position;
	ProgressBar progressBar;
	public ImageLoadCallback(ImageViewerActivity activity, int position, ProgressBar progressBar) {
		this.activity = activity;
		this.position = position;
		this.progressBar = progressBar;
	}

	@Override
	public void onLoadStart() {
		if ( progressBar != null ) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap) {
		if ( progressBar != null ) {
			progressBar.setVisibility(View.GONE);
		}

		if ( bitmap == null ) {
			// Decoded once and shared statically, so other code can recognise the placeholder by
			// identity.
			if ( ImageViewerActivity.placeholderBitmap == null ) {
				ImageViewerActivity.placeholderBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_viewer_error_file)).getBitmap();
			}
			bitmap = ImageViewerActivity.placeholderBitmap;
		}

		// A destroyed activity or a holder nulled by destroyItem means the bitmap is cached, not
		// shown; the placeholder is never cached.
		if(activity.destroyed  || (activity.items.get(position) == null)) {
			if(bitmap != ImageViewerActivity.placeholderBitmap) {
				activity.cacheBitmap(position, bitmap);
			}

		} else {
			activity.bitmaps.set(position, bitmap);
			activity.items.get(position).image.setImageBitmap(bitmap);
			TransformationInfo txInfo = activity.getZoomState(position);
			txInfo.update(activity.viewWidth, activity.viewHeight, bitmap);
			activity.applyZoomMatrix(activity.items.get(position).image, txInfo);
		}
	}

}
