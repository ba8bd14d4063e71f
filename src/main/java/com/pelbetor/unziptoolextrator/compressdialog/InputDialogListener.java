package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.DialogFragment;

/**
 * 输入文件名和路径对话框的点击接口
 */
public interface InputDialogListener {
    /**
     * The short form confirms without values. The long form also carries the entered file name and
     * target path.
     */
    void onConfirm(DialogFragment dialog);

    void onConfirm(DialogFragment dialog, String filename, String path);
}
