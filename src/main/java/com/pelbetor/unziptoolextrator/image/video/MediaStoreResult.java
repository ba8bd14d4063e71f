/*
 * Opens one cursor over the MediaStore images or video tables of the chosen volumes, filtered to
 * one bucket when a bucket id is given and sorted by date taken and then id. Rows become
 * ImageObject or VideoObject items on demand. With two volumes the cursors are joined by a
 * MergeCursor, and rowTables records which table each merged row came from, so item Uris point at
 * the right volume. getItem and getBucketMap move the shared cursor and are synchronized; close
 * releases it.
 */
package com.pelbetor.unziptoolextrator.image.video;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelbetor.unziptoolextrator.image.ImageManager;
import com.pelbetor.unziptoolextrator.image.StorageLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The MediaStore rows (pictures or videos) that an ImageListParam asks for, read through one open
 * cursor until close. A volume that has no media provider adds no rows.
 */
public class MediaStoreResult implements MediaQueryResult {
	/**
	 * getItem reads columns 0 to 6 and getBucketMap reads 7 and 8 by position, so reordering this
	 * list means changing those indexes too.
	 */
	private static final String[] PROJECTION = new String[] {
		MediaStore.MediaColumns._ID,
		MediaStore.MediaColumns.DATE_MODIFIED,
		MediaStore.MediaColumns.DATA,
		MediaStore.MediaColumns.MIME_TYPE,
		MediaStore.MediaColumns.DATE_TAKEN,
		MediaStore.MediaColumns.DISPLAY_NAME,
		MediaStore.MediaColumns.SIZE,
		MediaStore.MediaColumns.BUCKET_ID,
		MediaStore.MediaColumns.BUCKET_DISPLAY_NAME };

	private final ContentResolver resolver;
	private final boolean video;
	private final Cursor cursor;
	// The table Uri of each row, in cursor order (two volumes give two tables).
	private final ArrayList<Uri> rowTables = new ArrayList<Uri>();

	public MediaStoreResult(ContentResolver resolver, ImageManager.ImageListParam param) {
		this.resolver = resolver;
		video = param.inclusion == ImageManager.INCLUDE_VIDEOS;

		String selection = null;
		String[] selectionArgs = null;
		if (param.bucketId != null) {
			selection = MediaStore.MediaColumns.BUCKET_ID + " = ?";
			selectionArgs = new String[] { param.bucketId };
		}
		String order = param.sort == ImageManager.SORT_ASCENDING ? " ASC" : " DESC";
		// _ID as a second key orders rows that share a date taken; descending gives "datetaken
		// DESC, _id DESC".
		String sortOrder = MediaStore.MediaColumns.DATE_TAKEN + order + ", " + MediaStore.MediaColumns._ID + order;

		ArrayList<Cursor> cursors = new ArrayList<Cursor>();
		for (String volume : volumes(param.location)) {
			Uri table = video ? MediaStore.Video.Media.getContentUri(volume)
				: MediaStore.Images.Media.getContentUri(volume);
			Cursor c = resolver.query(table, PROJECTION, selection, selectionArgs, sortOrder);
			if (c != null) {
				cursors.add(c);
				// One entry per row keeps rowTables index equal to the merged cursor position:
				// with 3 internal and 2 external rows, positions 0 to 2 map to the internal table
				// and 3 to 4 to the external one.
				for (int i = 0, n = c.getCount(); i < n; ++i) {
					rowTables.add(table);
				}
			}
		}
		// No cursor at all leaves cursor null, and then getCount gives 0 and getItem gives null.
		cursor = cursors.isEmpty() ? null
			: cursors.size() == 1 ? cursors.get(0) : new MergeCursor(cursors.toArray(new Cursor[0]));
	}

	private static String[] volumes(StorageLocation location) {
		switch (location) {
		case INTERNAL:
			return new String[] { "internal" };
		case EXTERNAL:
			return new String[] { "external" };
		case ALL:
			return new String[] { "internal", "external" };
		default:
			return new String[0];
		}
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public synchronized MediaItem getItem(int index) {
		if (cursor == null || !cursor.moveToPosition(index)) {
			return null;
		}
		long id = cursor.getLong(0);
		// Builds the row Uri by appending the id to the table Uri recorded for that position, so
		// equal ids from two volumes still get different keys.
		Uri uri = ContentUris.withAppendedId(rowTables.get(index), id);
		MediaKey key = new MediaKey(uri);
		if (video) {
			return new VideoObject(key, resolver, id, cursor.getInt(1), uri, cursor.getString(2),
				cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getLong(6));
		}
		return new ImageObject(key, resolver, id, cursor.getInt(1), uri, cursor.getString(2),
			cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getLong(6));
	}

	@Override
	public synchronized HashMap getBucketMap() {
		HashMap<String, String> buckets = new HashMap<String, String>();
		if (cursor != null) {
			for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
				// Several rows in one bucket put the same id again; the last row's name is kept.
				buckets.put(cursor.getString(7), cursor.getString(8));
			}
		}
		return buckets;
	}

	@Override
	public void close() {
		if (cursor != null) {
			cursor.close();
		}
	}
}
