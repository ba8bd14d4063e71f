/*
 * Feeds the thumbnail slider from the activity's items: each thumbnail load creates a
 * ThumbnailLoader stored by position and runs it at once. loadIcon hands the icon's current bitmap
 * to uncacheBitmap, except the shared error bitmap, then cancels and clears that loader.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.view.BoxedImageView;

import java.util.ArrayList;

class ThumbnailAdapter extends com.dorvira.example.view.ThumbnailSliderAdapter {

	final ImageViewerActivity activity;
	
	/**
	 * One slot per item, pre-filled with null so set(position, ...) works for any valid position.
	 */
	private ArrayList thumbnailTasks;

	public ThumbnailAdapter(ImageViewerActivity activity) {
		this.activity = activity;
		thumbnailTasks = new ArrayList(activity.getItemCount());
		
		for(int i =0; i < activity.getItemCount(); i++) {
			thumbnailTasks.add(null);
		}
	}

	@Override
	public int getCount() {
		return activity.getItemCount();
	}

	@Override
	public void loadThumbnail(int position, int thumbWidth, int thumbHeight, BoxedImageView thumbView) {
		// Boxing marks the thumbnail of the page currently shown.
		thumbView.setBoxed(activity.currentPosition == position);
		
		thumbnailTasks.set(position, new ThumbnailLoader(activity, position, thumbView));
		
		((ThumbnailLoader) thumbnailTasks.get(position)).run();
	}

	@Override
	public void loadIcon(int position, ImageView iconView) {
		Logger.log("ThumnailAdapter", "destroyed - " + position);

		Drawable iconDrawable = iconView.getDrawable();
		if (iconDrawable != null && iconDrawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
			if ( bitmap != null && bitmap != ImageViewerActivity.errorBitmap) {
				activity.uncacheBitmap(position, bitmap);
			}
		}
		
		((ThumbnailLoader) thumbnailTasks.get(position)).cancel();
		thumbnailTasks.set(position, null);
	}

}
