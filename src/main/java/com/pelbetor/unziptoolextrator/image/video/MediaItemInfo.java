package com.pelbetor.unziptoolextrator.image.video;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The columns of one MediaStore images or video row that the media picker shows and returns.
 */
public abstract class MediaItemInfo {
	private final MediaKey key;
	protected final ContentResolver resolver;
	protected final long id;
	protected final int dateModified;
	protected final Uri uri;
	private final String path;
	protected final String mimeType;
	private final long dateTaken;
	private final String title;
	private final long size;

	/**
	 * @param dateModified seconds, as MediaStore keeps it
	 * @param uri the row's content Uri
	 * @param dateTaken milliseconds
	 */
	protected MediaItemInfo(MediaKey key, ContentResolver resolver, long id, int dateModified, Uri uri,
			String path, String mimeType, long dateTaken, String title, long size) {
		this.key = key;
		this.resolver = resolver;
		this.id = id;
		this.dateModified = dateModified;
		this.uri = uri;
		this.path = path;
		this.mimeType = mimeType;
		this.dateTaken = dateTaken;
		this.title = title;
		this.size = size;
	}

	public MediaKey getKey() {
		return key;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public long getSize() {
		return size;
	}

	/** Milliseconds: when it was taken, or else when its file last changed. */
	public long getDate() {
		return dateTaken != 0 ? dateTaken : dateModified * 1000L;
	}
}
