/*
 * Keeps the fragment's confirm button enabled only while the file name field holds at least one
 * character.
 */
package com.dorvira.example.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class InputEnableWatcher implements TextWatcher {
    final EditDialogFragment fragment;

    InputEnableWatcher(EditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Only the length is checked, so a field holding just spaces also enables the button, and the
     * confirm handler then trims it to an empty name.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enable confirm button if file name is not empty
        fragment.positiveButton.setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
