/*
 * When the cancel button is clicked, hides the soft keyboard from the name field and reports
 * cancellation to the dialog's InputDialogListener.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FavoriteCancelListener implements View.OnClickListener {
    final EditFavoriteDialog dialog;

    FavoriteCancelListener(EditFavoriteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // "input_method" is the same service name as Context.INPUT_METHOD_SERVICE.
        InputMethodManager imm = (InputMethodManager) this.dialog.nameEdit.getContext().getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.dialog.nameEdit.getWindowToken(), 0);
        this.dialog.listener.onCancel(this.dialog);
    }
}
