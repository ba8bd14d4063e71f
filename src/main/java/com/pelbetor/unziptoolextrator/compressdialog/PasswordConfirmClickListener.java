/*
 * Handles the password dialog's OK button. It copies the field's text into the dialog's password
 * field and passes the same string to the listener's onPasswordEntered; the dialog is not
 * dismissed here.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

class PasswordConfirmClickListener implements View.OnClickListener {

    final PasswordDialogShowListener listener;

    PasswordConfirmClickListener(PasswordDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        this.listener.dialog.password = this.listener.passwordField.getText()
                .toString();
        this.listener.dialog.listener.onPasswordEntered(
                this.listener.dialog, this.listener.dialog.password);
    }
}
