/*
 * Passes one image request's events through to a ThumbnailCallback. It keeps the latest progress
 * value and drops the loaded bitmap when that value is 2.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;

public class BitmapLoadCallback implements LoadCallback {

    final ExampleImageViewerActivity activity;
    ThumbnailCallback callback;
    long loadState;

    public BitmapLoadCallback(ExampleImageViewerActivity activity, ThumbnailCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.loadState = 1;
    }

    @Override
    public void onProgress(long progress) {
        this.loadState = progress;
    }

    @Override
    public void onLoadStart() {
        this.callback.onLoadStart();
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // loadState starts at 1 and is replaced by each onProgress value, so only a last reported
        // progress of exactly 2 holds back the bitmap.
        if (this.loadState != 2) {
            this.callback.onLoaded(bitmap);
        }
    }
}
