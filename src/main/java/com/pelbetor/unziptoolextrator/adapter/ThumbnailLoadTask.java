/*
 * Deferred album-art request for one media item, run by the adapter at once or posted until the
 * target image view has a measured size.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.MediaChooserActivity;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.image.LoadCallback;

class ThumbnailLoadTask implements Runnable
{
	final MediaItemAdapter owner;
	final MediaChooserActivity.DisplayItem item;
	final ImageView imageView;
	final LoadCallback callback;

	ThumbnailLoadTask(MediaItemAdapter owner, MediaChooserActivity.DisplayItem item, ImageView imageView, LoadCallback callback)
	{
		this.owner = owner;
		this.item = item;
		this.imageView = imageView;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// The measured width and height are read when the task runs, not when it was created.
		ImageLoader.getInstance().requestAlbumArt(
			owner.context.getContentResolver(),
			item.id,
			item.path,
			item.date,
			imageView.getMeasuredWidth(),
			imageView.getMeasuredHeight(),
			callback);
	}
}
