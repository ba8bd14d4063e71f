package com.pelbetor.unziptoolextrator.image.video;

import java.util.HashMap;

/**
 * The pictures or videos that ImageManager.query found, in its sort order.
 */
public interface MediaQueryResult {
	int getCount();

	MediaItem getItem(int index);

	/** Bucket (folder) id to bucket display name, for the buckets the items lie in. */
	HashMap getBucketMap();

	void close();
}
