/*
 * Loads one thumbnail through loadImageScaled at the slider's thumbnail size and serves as its own
 * callback. Success shows the bitmap center-cropped with a content description, a null result
 * shows a shared error icon centered, and after cancel or activity destruction a loaded bitmap
 * goes to uncacheBitmap instead; cancel also calls unloadImage.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;

class ThumbnailLoader implements ThumbnailCallback, Runnable {

	final ImageViewerActivity activity;
	
	private int position;
	private ImageView thumbView;
	private boolean cancelled;
	
	public ThumbnailLoader(ImageViewerActivity activity, int position, ImageView thumbView) {
		this.activity = activity;
		this.position = position;
		this.thumbView = thumbView;
	}

	public void cancel() {
		cancelled = true;
		
		activity.unloadImage(position);
	}
	
	@Override
	public void run() {
		Logger.log("imageviewer", "thumb position - " + position);
		
		activity.loadImageScaled(position,
				activity.thumbnailSlider.getThumnailWidth(),
				activity.thumbnailSlider.getThumnailHeight(),
				this);
	}
	
	@Override
	public void onLoadStart() {
		
	}
	
	@Override
	public void onLoaded(Bitmap bitmap) {

		if ( bitmap == null ) {
			// A null result after cancel or destruction leaves the view untouched.
			if ( activity.destroyed || cancelled ) {
				return;
			}
			// Decoded once and shared statically, which lets the adapter skip it when uncaching.
			if ( ImageViewerActivity.errorBitmap == null ) {
				ImageViewerActivity.errorBitmap = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.img_viewer_thumb_error_file)).getBitmap();
			}
			thumbView.setImageBitmap(ImageViewerActivity.errorBitmap);
			thumbView.setScaleType(ImageView.ScaleType.CENTER);
		} else  {
			if(activity.destroyed  || cancelled) {
				if(bitmap != ImageViewerActivity.errorBitmap) {
					activity.uncacheBitmap(position, bitmap);
				}
			} else {
				thumbView.setImageBitmap(bitmap);
				thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				activity.updateContentDescription(thumbView, position);
			}
		}
	}

}
