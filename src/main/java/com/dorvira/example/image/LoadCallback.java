/*
 * Receives image load results; onLoaded may get null when decoding fails.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;

public interface LoadCallback
{
    void onLoaded(Bitmap bitmap);
    void onLoadStart();
    void onProgress(long loadedSize);
}
