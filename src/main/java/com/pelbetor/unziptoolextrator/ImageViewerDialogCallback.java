/*
 * Handles confirmation of a dialog tied to one image. After the base dismissing behaviour it
 * records the node's name in the activity's reserveDeleteNames and removes the image at the stored
 * position. It then closes the viewer once no items remain.
 */
package com.pelbetor.unziptoolextrator;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.lib.baseexplorer.b.Node;

class ImageViewerDialogCallback extends DismissingListener {
    final AlzipImageViewerActivity activity;
    final Node listener;
    /**
     * Index handed to removeImage on confirm, fixed when this callback is built.
     */
    final int position;

    ImageViewerDialogCallback(AlzipImageViewerActivity activity, Node listener,int position) {
        this.activity = activity;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onPositive(DialogFragment dialogFragment) {
        super.onPositive(dialogFragment);
        activity.reserveDeleteNames.add(listener.getName());
        activity.removeImage(position);
        if (activity.getItemCount() == 0) {
            activity.finish();
        }
    }
}
