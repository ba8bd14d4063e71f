/*
 * Callbacks from the password dialog: the entered text on OK, and cancellation from the Cancel
 * button or from cancelling the dialog.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.DialogFragment;

/**
 * 输入密码对话框点击接口
 */
public interface PasswordDialogListener {
    void onPasswordEntered(DialogFragment dialog, String password);

    void onCancel(DialogFragment dialog);
}
