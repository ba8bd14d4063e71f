/*
 * Handles the property dialog's OK button. A running size task is cancelled, and the task's cancel
 * callback then dismisses the dialog; otherwise the dialog is dismissed directly.
 */
package com.dorvira.example.dialog;

import android.os.AsyncTask;
import android.view.View;

class PropertyButtonListener implements View.OnClickListener {
    final FilePropertyDialog dialog;

    PropertyButtonListener(FilePropertyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if ((this.dialog.sizeTask != null) && (this.dialog.sizeTask.getStatus() == AsyncTask.Status.RUNNING)) {
            this.dialog.sizeTask.cancel(true);
        } else {
            this.dialog.dismiss();
        }
    }
}
