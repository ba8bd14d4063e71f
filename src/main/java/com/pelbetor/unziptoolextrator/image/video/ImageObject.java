/*
 * Wraps one MediaStore picture row built by MediaStoreResult: its identity is its MediaKey, and
 * its thumbnail is fetched through the shared BitmapManager by row id.
 */
package com.pelbetor.unziptoolextrator.image.video;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.image.BitmapManager;

/**
 * A picture of a MediaQueryResult; the counterpart of VideoObject.
 */
public class ImageObject extends MediaItemInfo implements MediaItem {

	protected ImageObject(MediaKey key, ContentResolver resolver, long id, int dateModified, Uri uri,
			String path, String mimeType, long dateTaken, String title, long size) {
		super(key, resolver, id, dateModified, uri, path, mimeType, dateTaken, title, size);
	}

	@Override
	public boolean equals(Object obj) {
		// Only another ImageObject with an equal key matches, so an object of any other class is
		// never equal, even for the same Uri.
		return obj instanceof ImageObject && getKey().equals(((ImageObject) obj).getKey());
	}

	@Override
	public int hashCode() {
		// Hashes the key's text form, which is the row Uri's string.
		return getKey().toString().hashCode();
	}

	@Override
	public Bitmap getThumbnail() {
		Bitmap bitmap = null;
		try {
			// Any Throwable from the fetch, errors included, is logged and swallowed, so a failed
			// decode gives the caller a null thumbnail rather than a crash.
			bitmap = BitmapManager.getInstance().getThumbnail(resolver, id, 3, null, false);
		} catch (Throwable e) {
			Logger.error("ImageObject", "miniThumbBitmap got exception", e);
		}
		return bitmap;
	}
}
