/*
 * Callbacks for the notice dialog's two buttons. Each one gets the dialog, and nothing in the
 * dialog dismisses it for them.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.DialogFragment;

/**
 * Lollipop版本提示对话框点击接口
 */
public interface LollipopNoticeListener {
    void onPositive(DialogFragment dialog);

    void onNegative(DialogFragment dialog);
}
