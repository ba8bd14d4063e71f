/*
 * Callback for the error list dialog's button. The receiver gets the dialog and has to dismiss it
 * itself.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.DialogFragment;

/**
 * 错误列表对话框点击接口
 */
public interface ErrorListListener {
    void onConfirm(DialogFragment dialog);
}
