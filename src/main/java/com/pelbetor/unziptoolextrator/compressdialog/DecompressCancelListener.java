/*
 * Forwards a click on the decompress dialog's cancel button to its callback, reaching the fragment
 * through the show listener that created this listener.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

class DecompressCancelListener implements View.OnClickListener {
    final DecompressShowListener dialog;

    DecompressCancelListener(DecompressShowListener dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With no callback set, the click does nothing.
        if (this.dialog.dialog.callback != null)
            this.dialog.dialog.callback.onDecompressCancelled(this.dialog.dialog);
    }
}
