/*
 * Opens the folder picker when the select-folder radio button is clicked, starting from the path
 * currently shown in the label.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

class DirSelectButtonListener implements View.OnClickListener {
    final DecompressDialog dialog;

    DirSelectButtonListener(DecompressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.openSelectActivity(dialog.dirSelectText.getText().toString());
    }
}
