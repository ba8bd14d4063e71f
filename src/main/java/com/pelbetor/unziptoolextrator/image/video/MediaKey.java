package com.pelbetor.unziptoolextrator.image.video;

import android.net.Uri;

/**
 * What makes two media items the same: the content Uri of their MediaStore row.
 */
public class MediaKey {
	private final Uri uri;

	public MediaKey(Uri uri) {
		this.uri = uri;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MediaKey && uri.equals(((MediaKey) obj).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

	@Override
	public String toString() {
		return uri.toString();
	}
}
