/*
 * Listener for thumbnail results: a start notice and the loaded bitmap.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;

public interface ThumbnailCallback
{
    void onLoaded(Bitmap bitmap);
    void onLoadStart();
}
