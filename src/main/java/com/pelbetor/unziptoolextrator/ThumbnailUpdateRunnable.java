/*
 * Posted by MediaLoadTask.loadItemChildren for each media entry, right after that entry's add, to
 * set its thumbnail on the handler's thread.
 */
package com.pelbetor.unziptoolextrator;

import android.graphics.Bitmap;

import com.pelbetor.unziptoolextrator.file.Logger;

class ThumbnailUpdateRunnable implements Runnable {
	final MediaLoadTask task;
	final MediaChooserActivity.Item item;
	final int position;
	final Bitmap bitmap;
	ThumbnailUpdateRunnable(MediaLoadTask task, MediaChooserActivity.Item item, int position, Bitmap bitmap)
	{
		this.task = task;
		this.item = item;
		this.position = position;
		this.bitmap = bitmap;
	}
	@Override
	public void run() {
		// The position is used only in this log line; setThumbnail receives only the item and the
		// bitmap.
		Logger.log("select_explorer", "updateThumbBitmap " + item.key + ", " + position);
		task.activity.setThumbnail(item, bitmap);
	}
}
