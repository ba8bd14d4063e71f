/*
 * Handles the password dialog's Cancel button by calling onCancel on the dialog's listener. It
 * reaches the dialog through the show listener that installs this handler once the dialog appears.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

class PasswordCancelClickListener implements View.OnClickListener {

    final PasswordDialogShowListener listener;

    PasswordCancelClickListener(PasswordDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.listener.dialog.listener
                .onCancel(this.listener.dialog);
    }
}
