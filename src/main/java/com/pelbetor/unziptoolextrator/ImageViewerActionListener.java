/*
 * Routes item-action codes to AlzipImageViewerActivity. Code 1 opens the duplicate-item dialog
 * with the transfer progress and node, code 2 asks for the node's password, and other codes do
 * nothing. The callback is passed along so the activity can answer the request.
 */
package com.pelbetor.unziptoolextrator;

import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.lib.baseexplorer.c.BundleCallback;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

class ImageViewerActionListener implements ItemActionListener {
    final AlzipImageViewerActivity activity;

    ImageViewerActionListener(AlzipImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAction(int code, Object object, Object node,
            BundleCallback callback) {
        switch (code) {
            // duplicated item
            case 1:
                // The casts assume code 1 always carries a TransferProgress and a TreeNode; any
                // other type throws ClassCastException here.
                activity.showDuplicateDialog((TransferProgress) object, (TreeNode)node, callback);
                break;

            // password required
            case 2:
                activity.askPassword((TreeNode)node, callback);
                break;

            default:
                break;
        }
    }
}
