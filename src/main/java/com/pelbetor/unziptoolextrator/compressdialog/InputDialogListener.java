package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.DialogFragment;

/**
 * 输入文件名和路径对话框的点击接口
 */
public interface InputDialogListener {
    /**
     * onCancel comes from the cancel button. onConfirm carries the entered file name and target
     * path.
     */
    void onCancel(DialogFragment dialog);

    void onConfirm(DialogFragment dialog, String filename, String path);
}
