/*
 * Callback for a dialog's positive, negative and neutral choices, each given that dialog.
 */
package com.dorvira.example.dialog;

import android.app.DialogFragment;

public interface ConfirmListener {
	public void onPositive(DialogFragment dialog);
	public void onNegative(DialogFragment dialog);
	public void onNeutral(DialogFragment dialog);
}
