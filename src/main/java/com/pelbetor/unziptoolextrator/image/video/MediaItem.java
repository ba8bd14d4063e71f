package com.pelbetor.unziptoolextrator.image.video;

import android.graphics.Bitmap;

/**
 * One picture or video of a MediaQueryResult.
 */
public interface MediaItem {
	/** The small MediaStore thumbnail, or null when there is none. Decodes: call off the UI thread. */
	Bitmap getThumbnail();
}
