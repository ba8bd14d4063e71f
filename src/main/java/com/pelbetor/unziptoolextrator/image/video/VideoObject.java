/*
 * Wraps one video entry from the media store. It reuses the fields set up by MediaItemInfo, bases
 * equality and hashing on its MediaKey, and asks the shared BitmapManager for a thumbnail only
 * when one is requested.
 */
package com.pelbetor.unziptoolextrator.image.video;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.image.BitmapManager;

public class VideoObject extends MediaItemInfo implements MediaItem {

	protected VideoObject(MediaKey key, ContentResolver resolver, long id,
			int dateModified, Uri uri, String path, String mimeType,
			long dateTaken, String title, long size) {
		super(key, resolver, id, dateModified, uri, path, mimeType, dateTaken,
				title, size);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof VideoObject)) {
			return false;
		} else {
			// Two video objects are equal when their keys are equal, whatever their other fields
			// hold.
			return getKey().equals(((VideoObject) obj).getKey());
		}
	}

	@Override
	public int hashCode() {
		// This agrees with equals only as long as equal keys also produce equal strings.
		return getKey().toString().hashCode();
	}

	@Override
	public Bitmap getThumbnail() {
		Bitmap bitmap = null;
		// Any failure, errors included, is logged and leaves the result null, so callers must
		// handle a null thumbnail.
		try {
			BitmapManager bm = BitmapManager.getInstance();
			bitmap = bm.getThumbnail(resolver, id,
					3, null, true);
		} catch (Throwable e) {
			Logger.error("VideoObject", "miniThumbBitmap got exception", e);
		}
		return bitmap;
	}

	@Override
	public String toString() {
		// For example, an id of 42 gives "VideoObject42".
		return "VideoObject" + id;
	}

}
