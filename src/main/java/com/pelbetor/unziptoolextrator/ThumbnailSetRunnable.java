/*
 * Posted by MediaLoadTask.loadThumbnails to pass a folder's thumbnail, possibly null, to
 * setThumbnail on the handler's thread.
 */
package com.pelbetor.unziptoolextrator;

import android.graphics.Bitmap;

 class ThumbnailSetRunnable implements Runnable {

	final MediaLoadTask task;
	final MediaChooserActivity.Item item;
	final Bitmap bitmap;
	
	ThumbnailSetRunnable(MediaLoadTask task, MediaChooserActivity.Item item, Bitmap bitmap)
	{
		this.task = task;
		this.item = item;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		task.activity.setThumbnail(item, bitmap);
	}
}
