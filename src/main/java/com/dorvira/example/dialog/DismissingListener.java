/*
 * ConfirmListener whose positive, negative and neutral responses all just dismiss the given dialog
 * fragment, with no other action.
 */
package com.dorvira.example.dialog;

import android.app.DialogFragment;

public class DismissingListener implements ConfirmListener {

    @Override
    public void onPositive(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        dialog.dismiss();
    }
}
