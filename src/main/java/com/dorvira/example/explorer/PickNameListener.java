/*
 * Handles the buttons of an error dialog shown over a name-edit dialog. Positive dismisses it and
 * calls selectName on the edit dialog with the stored SelectMode's value; negative and neutral
 * dismiss it and leave the host's select mode.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;

import com.dorvira.example.dialog.ConfirmListener;
import com.dorvira.example.dialog.EditDialogFragment;
import com.dorvira.example.dialog.SelectMode;

class PickNameListener implements ConfirmListener {
    final ExplorerFragment host;

    private EditDialogFragment queryCallback;
    private SelectMode nameMode;

    public PickNameListener(ExplorerFragment host, EditDialogFragment queryCallback, SelectMode mode) {
        this.host = host;
        this.queryCallback = queryCallback;
        this.nameMode = mode;
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        dialog.dismiss();
        queryCallback.selectName(nameMode.getValue());
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        dialog.dismiss();
        host.setSelectMode(false);
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        // Neutral behaves exactly like negative.
        onNegative(dialog);
    }
}
