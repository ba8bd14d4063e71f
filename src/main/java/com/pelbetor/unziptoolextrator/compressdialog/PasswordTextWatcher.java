/*
 * Enables the password dialog's OK button only while the field has text, checking on every change.
 * Example: deleting the last character gives length 0 and disables OK, and typing one character
 * enables it again.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {

    final PasswordDialogFragment dialog;

    PasswordTextWatcher(PasswordDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isShowKeyboard = s.length() > 0;
        dialog.positiveButton.setEnabled(isShowKeyboard);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before,
            int count) {
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }
}
