/*
 * Turns the buttons of a checkbox dialog into a result Bundle for the BundleCallback, always with
 * query_type 1: positive sends option_type 2, neutral 3, negative 4 and cancel 5. The three
 * buttons dismiss the dialog and send the checkbox state under "appy_all".
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;
import android.os.Bundle;

import com.dorvira.example.dialog.CheckDialogListener;
import com.dorvira.lib.baseexplorer.c.BundleCallback;

public class QueryOptionListener implements CheckDialogListener {
    final ExplorerFragment host;

    private BundleCallback callback;

    public QueryOptionListener(ExplorerFragment host, BundleCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onPositive(DialogFragment dialog, boolean checked) {
        dialog.dismiss();

        Bundle args = new Bundle();
        args.putInt("query_type", 1);
        args.putInt("option_type", 2);
        // The receiver must read this exact key spelling.
        args.putBoolean("appy_all", checked);

        callback.onResult(args);
    }

    @Override
    public void onNegative(DialogFragment dialog, boolean checked) {
        dialog.dismiss();

        Bundle args = new Bundle();
        args.putInt("query_type", 1);
        args.putInt("option_type", 4);
        args.putBoolean("appy_all", checked);

        callback.onResult(args);
    }

    @Override
    public void onNeutral(DialogFragment dialog, boolean checked) {
        dialog.dismiss();

        Bundle args = new Bundle();
        args.putInt("query_type", 1);
        args.putInt("option_type", 3);
        args.putBoolean("appy_all", checked);

        callback.onResult(args);
    }

    @Override
    public void onCancelled(DialogFragment dialog, boolean checked) {
        // Cancel dismisses nothing and sends no appy_all key, so a receiver reading it with
        // getBoolean gets false.
        Bundle args = new Bundle();
        args.putInt("query_type", 1);
        args.putInt("option_type", 5);

        callback.onResult(args);
    }
}
