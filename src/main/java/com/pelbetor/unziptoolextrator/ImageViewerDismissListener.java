/*
 * When the dialog is dismissed, cancels the background task that the viewer activity tracks by
 * threadId through its taskRunner.
 */
package com.pelbetor.unziptoolextrator;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissCallback;

class ImageViewerDismissListener implements DismissCallback {
    final AlzipImageViewerActivity activity;

    ImageViewerDismissListener(AlzipImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(DialogFragment dialog) {
        activity.taskRunner.cancelTask(activity.threadId);
    }
}
