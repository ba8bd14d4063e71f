/*
 * Handles the answer to the error dialog raised over a name entry dialog. Every answer dismisses
 * the error dialog, and only the positive answer then calls selectName on the underlying name
 * dialog with the stored mode.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.dorvira.example.dialog.ConfirmListener;
import com.dorvira.example.dialog.EditDialogFragment;
import com.dorvira.example.dialog.SelectMode;

/**
* Confirm listener for duplicate dialog
* 파일이름 다이얼로그 확인 이벤트 핸들러.
*/
class DialogResultListener implements ConfirmListener {
    final FileSelectFragment owner;
    private EditDialogFragment dialog;
    private SelectMode selectMode;

    public DialogResultListener(FileSelectFragment owner, EditDialogFragment parentDialog, SelectMode selectMode) {
        this.owner = owner;
        this.dialog = parentDialog;
        this.selectMode = selectMode;
    }

    @Override
    public void onPositive(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        // With SELECT_NONE, which the rename listener passes, the value handed to selectName is 0.
        dialog.selectName(selectMode.getValue());
    }

    @Override
    public void onNegative(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    public void onNeutral(DialogFragment dialogFragment) {
        // Neutral is handled exactly like negative, which only dismisses and selects nothing.
        onNegative(dialogFragment);
    }
}
