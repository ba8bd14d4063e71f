/*
 * Runs once the password dialog is visible, and either replaces that dialog or finishes setting it
 * up. When needDismiss is set, it dismisses the current dialog and adds a new
 * PasswordDialogFragment under the "password_dialog" tag with the same title, message, icon id,
 * listener and target fragment. Otherwise it asks for the soft keyboard and attaches the OK and
 * Cancel click handlers, which read this object's fields.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class PasswordDialogShowListener implements DialogInterface.OnShowListener {

    final PasswordDialogFragment dialog;
    final boolean needDismiss;
    final EditText passwordField;

    PasswordDialogShowListener(PasswordDialogFragment dialog,
            boolean needDismiss, EditText passwordField) {
        this.dialog = dialog;
        this.needDismiss = needDismiss;
        this.passwordField = passwordField;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        Log.d("PasswordDialogFragment", "onShow PasswordDialogFragment");
        // Does nothing if the fragment is no longer attached to an activity.
        if (this.dialog.getActivity() != null) {
            if (needDismiss) {
                Log.d("PasswordDialogFragment", "tempNeedDidmiss");
                this.dialog.dismiss();
                FragmentManager fm = this.dialog.getFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Any fragment already under that tag is removed in the same transaction, so only
                // the new copy stays.
                Fragment prev = this.dialog.getFragmentManager()
                        .findFragmentByTag("password_dialog");
                if (prev != null) {
                    transaction.remove(prev);
                }
                PasswordDialogFragment passwordDialog = PasswordDialogFragment
                        .newInstance(this.dialog.title, this.dialog.message, this.dialog.iconId,
                                this.dialog.listener);
                passwordDialog.setTargetFragment(this.dialog.getTargetFragment(),
                        0);
                transaction.add(passwordDialog, "password_dialog")
                        .commitAllowingStateLoss();
                fm.executePendingTransactions();
            } else {
                InputMethodManager imm = (InputMethodManager) this.dialog
                        .getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard on the field without forcing it.
                imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);

                // The handlers are attached only here, so until the dialog is shown the buttons
                // have none.
                this.dialog.positiveButton
                        .setOnClickListener(new PasswordConfirmClickListener(this));
                this.dialog.negativeButton
                        .setOnClickListener(new PasswordCancelClickListener(this));

            }
        }
    }
}
