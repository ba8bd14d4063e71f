/*
 * Switches the password field between masked and plain text when the check box changes; checked
 * means masked. The selection is read before the input type changes and applied again afterwards,
 * and any failure is only logged.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.pelbetor.unziptoolextrator.file.Logger;

class PasswordVisibilityListener implements
        CompoundButton.OnCheckedChangeListener {

    final PasswordDialogFragment dialog;
    final EditText passwordField;

    PasswordVisibilityListener(PasswordDialogFragment dialog,
            EditText passwordField) {
        this.dialog = dialog;
        this.passwordField = passwordField;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 查询选取文字起始坐标
        int selectionPos1 = passwordField.getSelectionStart();
        int selectionPos2 = passwordField.getSelectionEnd();
        if (isChecked) {
            passwordField
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        try {
            // Puts back the earlier selection, so a cursor at 4 in "pass" stays at the end; an
            // exception here is logged rather than thrown.
            passwordField.setSelection(selectionPos1, selectionPos2);
        } catch (Exception e) {
            Logger.log("error", e.toString());
        }
    }
}
