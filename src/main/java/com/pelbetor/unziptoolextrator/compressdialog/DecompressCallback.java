/*
 * Receives the decompress dialog's outcome: all chosen options when confirmed, or a notice when
 * cancelled.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.DialogFragment;

public interface DecompressCallback {
    boolean onDecompressConfirmed(DialogFragment dialog, boolean batch, int containerOption, boolean autoRename, String destinationPath, String encoding);

    void onDecompressCancelled(DialogFragment dialog);
}
