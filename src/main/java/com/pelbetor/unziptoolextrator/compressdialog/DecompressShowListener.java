/*
 * Once the dialog is shown, attaches the confirm and cancel click listeners to the layout's own
 * buttons, passing itself so they can reach the fragment.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.content.DialogInterface;

class DecompressShowListener implements DialogInterface.OnShowListener {
    final DecompressDialog dialog;

    DecompressShowListener(DecompressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        dialog.positiveButton.setOnClickListener(new DecompressConfirmListener(this));
        dialog.negativeButton.setOnClickListener(new DecompressCancelListener(this));
    }
}
