/*
 * Passes a tap on the notice dialog's negative button to the dialog's listener as onNegative.
 * Nothing here dismisses the dialog, so the listener decides.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

class LollipopNegativeClickListener implements View.OnClickListener {

    final LollipopNoticeDialog dialog;

    LollipopNegativeClickListener(LollipopNoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.listener.onNegative(dialog);
    }
}
