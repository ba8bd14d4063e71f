/*
 * Receives the outcome of a name input dialog, either a confirmed name or a cancel.
 */
package com.dorvira.example.dialog;

import android.app.DialogFragment;

public interface InputDialogCallback {
    void onConfirmed(DialogFragment fragment, String name);
    void onCancelled(DialogFragment fragment);
}
