/*
 * Reopens the folder picker from the shown path label, first recording the current option so a
 * cancelled pick can restore it.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

class DirSelectTextListener implements View.OnClickListener {
    final DecompressDialog dialog;

    DirSelectTextListener(DecompressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.previousCheckedId = dialog.checkedId;
        dialog.openSelectActivity(dialog.dirSelectText.getText().toString());
    }
}
