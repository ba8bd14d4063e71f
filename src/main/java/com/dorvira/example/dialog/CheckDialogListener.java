/*
 * Receives which of four outcomes a CheckDialogFragment ended with, plus whether its checkbox was
 * ticked.
 */
package com.dorvira.example.dialog;

import android.app.DialogFragment;

public interface CheckDialogListener {
	public void onPositive(DialogFragment dialog, boolean checked);
	public void onNegative(DialogFragment dialog, boolean checked);
	public void onNeutral(DialogFragment dialog, boolean checked);
	public void onCancelled(DialogFragment dialog, boolean checked);
}
