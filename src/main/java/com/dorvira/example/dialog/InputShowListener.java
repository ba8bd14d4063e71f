/*
 * When the name dialog is shown, asks the input method to open the keyboard for the file name
 * field and then attaches the confirm handler to the fragment's positive button.
 * ConfirmClickListener is set only here, from this show event.
 */
package com.dorvira.example.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelbetor.unziptoolextrator.R;

class InputShowListener implements DialogInterface.OnShowListener {
    final EditDialogFragment fragment;

    InputShowListener(EditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // When the fragment has no activity, neither the keyboard request nor the confirm handler
        // is set up.
        if (fragment.getActivity() != null) {
            // Show the keyboard for the file name field
            EditText editFile = (EditText) fragment.view.findViewById(R.id.dialog_view_filename);

            InputMethodManager imm = (InputMethodManager) fragment.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT is a request, and the system may decline to show the keyboard.
            imm.showSoftInput(editFile, InputMethodManager.SHOW_IMPLICIT);
            fragment.positiveButton.setOnClickListener(new ConfirmClickListener(this));
        }
    }
}
