/*
 * Opens the path picker from the typed path after normalizing it; an invalid or missing path
 * becomes "", so the picker starts at external storage.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

class SetPathClickListener implements View.OnClickListener {
    final EditFavoriteDialog dialog;

    SetPathClickListener(EditFavoriteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String path = this.dialog.pathEdit.getText().toString();
        path = this.dialog.normalizePath(path);
        this.dialog.openPathSelector(path);
    }
}
