/*
 * Receives a loaded thumbnail and shows it only if the image view still belongs to the position
 * that asked for it; start and progress events are ignored.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.MediaChooserActivity;
import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.image.LoadCallback;

class ThumbnailLoadCallback implements LoadCallback
{
	final MediaItemAdapter owner;
	final ImageView imageView;
	final int position;
	final MediaChooserActivity.DisplayItem item;
	
	ThumbnailLoadCallback(MediaItemAdapter owner, ImageView imageView, int position, MediaChooserActivity.DisplayItem item){
		this.owner = owner;
		this.imageView = imageView;
		this.position = position;
		this.item = item;
	}

	@Override
	public void onLoadStart() {}

	@Override
	public void onProgress(long progress) {}

	@Override
	public void onLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			Integer oldPosition = (Integer)imageView.getTag();
			// The view may have been recycled for another row since the request; its tag holds the
			// position it shows now.
			if (oldPosition != null && oldPosition.equals(position)) {
				imageView.setBackgroundResource(R.drawable.border_gallery_thumb);
				imageView.setImageBitmap(bitmap);
			}
			else {
				// request an early unload if item is not in cache
				if (!ImageLoader.getInstance().isInThumbCache(
					item.path, item.date))
				{
					bitmap.recycle();
				}
			}
		}
	}
}
