/*
 * Handles the error dialog's positive button. If a confirm callback is set it gets the dialog and
 * decides itself whether to close it; otherwise the dialog is just dismissed.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

class ErrorListClickListener implements View.OnClickListener {

    final ErrorListDialog dialog;

    ErrorListClickListener(ErrorListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm(dialog);
        } else {
            dialog.dismiss();
        }
    }
}
