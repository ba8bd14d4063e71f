/*
 * Callback notified with the dialog fragment that has been dismissed.
 */
package com.dorvira.example.dialog;

import android.app.DialogFragment;

public interface DismissCallback {
    void onDismissed(DialogFragment fragment);
}
