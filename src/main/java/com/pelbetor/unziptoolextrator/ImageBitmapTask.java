/*
 * Wraps the library BitmapLoadCallback for AlzipImageViewerActivity. onLoaded only forwards to the
 * base class, so behaviour is exactly that of BitmapLoadCallback.
 */
package com.pelbetor.unziptoolextrator;

import android.graphics.Bitmap;

import com.dorvira.example.image.BitmapLoadCallback;
import com.dorvira.example.image.ThumbnailCallback;

class ImageBitmapTask extends BitmapLoadCallback
{
	
	final AlzipImageViewerActivity activity2;
	public ImageBitmapTask(AlzipImageViewerActivity activity, ThumbnailCallback callback)
	{
		super(activity, callback);
		this.activity2 = activity;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap)
	{
		super.onLoaded(bitmap);
	}
}
