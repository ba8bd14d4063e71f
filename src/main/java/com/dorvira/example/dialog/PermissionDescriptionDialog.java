/*
 * Shows a permission rationale in a custom dialog view. The caller sets the title and message
 * resource ids and a PermissionCallback before the dialog is shown, and onCreateDialog binds them
 * into the inflated layout. Because the instance is retained, those fields and the callback
 * survive activity recreation.
 */
package com.dorvira.example.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;

/**
 * Explains why a permission is needed before it is asked for. OK goes on to the request; Cancel
 * reports the refusal.
 */
public class PermissionDescriptionDialog extends DialogFragment {
	/**
	 * Resource ids are read only in onCreateDialog, so the setters must run before the dialog is
	 * shown.
	 */
	private int titleRes;
	private int messageRes;
	PermissionCallback callback;
	Dialog dialog;

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	public void setMessageRes(int messageRes) {
		this.messageRes = messageRes;
	}

	public void setCallback(PermissionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback is not parcelable, so the instance is kept across recreation.
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops the retained dialog from closing itself when its view
		// is torn down during recreation.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_base_view, null);
		((TextView) rootView.findViewById(R.id.title)).setText(titleRes);
		((TextView) rootView.findViewById(R.id.message)).setText(messageRes);

		Button positiveButton = (Button) rootView.findViewById(R.id.btnPositive);
		positiveButton.setText(android.R.string.ok);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no callback set, OK only closes the dialog.
				if (callback != null) {
					callback.requestPermission();
				}
				dialog.dismiss();
			}
		});
		Button negativeButton = (Button) rootView.findViewById(R.id.btnNegative);
		negativeButton.setText(android.R.string.cancel);
		negativeButton.setOnClickListener(new CancelClickListener(this));

		// The dialog is stored in a field so that the OK listener can dismiss it.
		dialog = new AlertDialog.Builder(getActivity()).setView(rootView).create();
		return dialog;
	}
}
