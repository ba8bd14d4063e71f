/*
 * Retained, non-cancelable dialog fragment that hosts a progress dialog with a title, a message,
 * an optional icon and one button tied to a dismiss callback. Title, message and icon come through
 * the arguments bundle that newInstance builds. The callback comes from setListener or, failing
 * that, from the target fragment. Before state is saved, onSaveInstanceState copies max, progress,
 * progress text and message from the live dialog into fields, and onActivityCreated writes them
 * back into the new dialog.
 */
package com.dorvira.example.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.pelbetor.unziptoolextrator.MainActivity;

public class ProgressDialogFragment extends DialogFragment {
	private String title;
	private String message;
	private int iconId;
	private int savedMax;
	private int savedProgress;
	private String savedProgressText;

	DismissCallback listener;

	/**
	 * The callback is not put in the arguments, so it lives only in this instance's field.
	 */
	public static ProgressDialogFragment newInstance(String title, String message, int iconId,
													 final DismissCallback listener) {
		ProgressDialogFragment frag = new ProgressDialogFragment();

		// Pass dialog data through arguments
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putInt("iconid", iconId);
		frag.setArguments(args);

		// Set listener
		frag.setListener(listener);

		return frag;
	}
	
	/**
	 * Sets listener for button click on dialog.
	 * @param listener Handler for every button
	 */
	public void setListener(final DismissCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCancelable(false);
		// Retaining the instance keeps the saved* fields and the listener across recreation, since
		// they are held only in fields and not in the outState bundle.
		setRetainInstance(true);
		
		// Read all data from arguments
		Bundle args = getArguments();
		if (args != null) {
			readArguments(args);
		}

		// A message stored under "message" in the saved state overrides the one from the
		// arguments.
		if (savedInstanceState != null && savedInstanceState.containsKey("message")) {
			message = savedInstanceState.getString("message");
		}
		
		// If listener is not set via setListener(), try if target fragment implements listener
		if (listener == null) {
			// A target that is not a DismissCallback makes the cast fail, and the fragment then
			// dismisses itself. A null target casts to null, so the button then dismisses
			// directly.
			try {			
				listener = (DismissCallback) getTargetFragment();
			} catch (ClassCastException e) {
				this.dismiss();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		restoreState();
	}

	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message keeps the view teardown from
		// sending a dismissal, so the fragment is not removed when its view is rebuilt.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The cast relies on onCreateDialog having built a ProgressDialog, and the values go into
		// fields rather than into outState.
		ProgressDialog dialog = (ProgressDialog) getDialog();
		if (dialog != null) {
			savedMax = dialog.getMax();
			savedProgress = dialog.getProgress();
			savedProgressText = dialog.getProgressText();
			message = dialog.getMessageText();
		}
		
		super.onSaveInstanceState(outState);
	}

	private void restoreState() {
		ProgressDialog dialog = (ProgressDialog) getDialog();
		// A savedMax of 0 is treated as nothing saved, so on first creation, or when the max was
		// 0, the dialog keeps the values set in onCreateDialog.
		if (dialog != null && savedMax != 0) {
			dialog.setMax(savedMax);
			dialog.setProgressWithText(savedProgress, savedProgressText);
			dialog.setMessage(message);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity a = getActivity();
		// The host is flagged as busy only when it is a MainActivity, and the instanceof test
		// already excludes null.
		if (a != null && a instanceof MainActivity) {
			((MainActivity) a).busy = true;
		}

		ProgressDialog dialog = new ProgressDialog(getActivity());

		dialog.setTitle(title);
	 	dialog.setMessage(message);
	 	// An icon id of 0 or below means no icon is set.
	 	if (iconId > 0) {
	 		dialog.setIcon(iconId);
	 	}

		dialog.setIndeterminate(false);
		dialog.setCancelable(false);

		// The only button handler is registered as the dialog's negative listener.
		dialog.setNegativeListener(new PositiveClickListener2(this));
		dialog.setOnShowListener(new ShowLogListener(this));

		return dialog;
	}

	@Override
	public void dismissAllowingStateLoss() {
		// Both dismiss overrides close the dialog object explicitly before the fragment's own
		// dismissal runs.
		Dialog d = getDialog();
		if (d != null) {
			d.dismiss();
		}

		super.dismissAllowingStateLoss();
	}

	@Override
	public void dismiss() {
		Dialog d = getDialog();
		if (d != null) {
			d.dismiss();
		}

		super.dismiss();
	}

	/**
	 * A key missing from the bundle leaves its field unchanged, so a missing title stays null and
	 * a missing icon stays 0.
	 */
	private void readArguments(Bundle args) {
		if (args.containsKey("title")) {
			title = args.getString("title");
		}
		if (args.containsKey("message")) {
			message = args.getString("message");
		}
		if (args.containsKey("iconid")) {
			iconId = args.getInt("iconid");
		}
	}
}
