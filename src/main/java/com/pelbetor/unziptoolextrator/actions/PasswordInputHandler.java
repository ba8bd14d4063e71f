/*
 * Turns the password dialog's answers into a Bundle for a BundleCallback. Both answers dismiss the
 * dialog and send query_type 2: submitting sends the entered password, and cancelling sends
 * password_iscancel set to true with no password.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;
import android.os.Bundle;

import com.pelbetor.unziptoolextrator.compressdialog.PasswordDialogListener;
import com.dorvira.lib.baseexplorer.c.BundleCallback;

class PasswordInputHandler
implements PasswordDialogListener {
    final AlzipExplorerFragment fragment;
    private BundleCallback callback;

    public PasswordInputHandler(AlzipExplorerFragment archiveFrag, BundleCallback bundleCallback) {
        this.fragment = archiveFrag;
        this.callback = bundleCallback;
    }

    @Override
    public void onPasswordEntered(DialogFragment dialogFragment, String password) {
        dialogFragment.dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("query_type", 2);
        bundle.putString("password", password);
        this.callback.onResult(bundle);
    }

    @Override
    public void onCancel(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("query_type", 2);
        bundle.putBoolean("password_iscancel", true);
        this.callback.onResult(bundle);
    }
}
