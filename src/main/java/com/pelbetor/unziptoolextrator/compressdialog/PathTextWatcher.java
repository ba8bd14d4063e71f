/*
 * Enables OK only while both the name and path fields hold non-whitespace text, re-checking on
 * every change to either field.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.text.Editable;
import android.text.TextWatcher;

class PathTextWatcher implements TextWatcher {
    final EditFavoriteDialog dialog;

    PathTextWatcher(EditFavoriteDialog dialog) {
        this.dialog = dialog;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = this.dialog.nameEdit.getText().toString().trim();
        String path = this.dialog.pathEdit.getText().toString().trim();
        // Because of trimming, a name of only spaces such as "  " still keeps OK disabled.
        boolean enabled = name.length() > 0 && path.length() > 0;
        this.dialog.positiveButton.setEnabled(enabled);
    }
}
