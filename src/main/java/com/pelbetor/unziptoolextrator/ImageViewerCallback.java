/*
 * Forwards the selected paths to the viewer activity's scanFiles; the expiredpaths array is
 * ignored.
 */
package com.pelbetor.unziptoolextrator;

import com.dorvira.example.callback.PathPairCallback;

class ImageViewerCallback implements PathPairCallback {
    final AlzipImageViewerActivity activity;

    ImageViewerCallback(AlzipImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPathsSelected(String[] array, String[] expiredpaths) {
        activity.scanFiles(array);
    }
}
