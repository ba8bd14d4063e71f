/*
 * Shows a confirmation dialog with a positive and a negative button, an optional neutral button
 * and a checkbox, and reports the chosen outcome with the checkbox state to a CheckDialogListener.
 * newInstance packs the settings into the arguments Bundle, onCreate reads them back into fields,
 * and onCreateDialog inflates the layout and labels and styles the buttons from those fields.
 * Click handlers are attached by CheckDialogShowListener when the dialog is shown. That listener
 * may instead dismiss and recreate this fragment, which happens when a progress dialog fragment
 * exists and the activity is not busy. The instance is retained, so fields such as view, listener
 * and checked outlive a configuration change while the dialog itself is rebuilt.
 */
package com.dorvira.example.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;

public class CheckDialogFragment extends DialogFragment {
	private final String checkDialogTag = "check_dialog";
	/**
	 * Tag used in onCreateDialog to look up a progress dialog fragment in the fragment manager.
	 */
	private final String progressDialogTag = "progress_dialog";
	
	String title;
	String message;
	int iconId;
	
	/**
	 * Inflated dialog content. The checkbox is read from it on save, restore, cancel and in every
	 * click listener, so onCreateDialog must have set it before any of those run.
	 */
	View view;

	Button positiveButton;
	Button negativeButton;
	Button neutralButton;
	/**
	 * Zero means no resource was given, and onCreateDialog then substitutes default strings for
	 * the positive and negative labels.
	 */
	int positiveTextRes = 0;
	int negativeTextRes = 0;
	/**
	 * An empty string keeps the neutral button's layout text; a zero checkboxTextRes likewise
	 * keeps the layout's checkbox label.
	 */
	String neutralText = "";
	int checkboxTextRes = 0;
	boolean checkboxVisible = true;
	boolean neutralUsed = false;
	boolean cancelable = true;
	
	CheckDialogListener listener;
	
	/**
	 * Checkbox state captured in onSaveInstanceState and reapplied by restoreCheckbox. It is kept
	 * only in this retained instance, not in the Bundle.
	 */
	private boolean checked;
	
	/**
	 * Every setting goes into the arguments Bundle so onCreate can read it back after recreation.
	 * The listener is held only in a field, and onCreate falls back to the target fragment when it
	 * is missing. The key "notusedcheckbox" holds checkboxVisible, so true means the checkbox is
	 * shown.
	 */
	public static CheckDialogFragment newInstance(String title, String message, int iconid, CheckDialogListener listener, int positiveText, int negativeText, int checkBoxText, 
			boolean checkboxVisible, boolean neutralUsed, String neutralText, boolean cancelable) {
		CheckDialogFragment f = new CheckDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putInt("iconid", iconid);
		args.putInt("negative", negativeText);
		args.putInt("positive", positiveText);
		args.putInt("checkbox", checkBoxText);
		args.putBoolean("notusedcheckbox", checkboxVisible);
		args.putBoolean("usedneutral", neutralUsed);
		args.putString("neutral", neutralText);
		args.putBoolean("cancelable", cancelable);
		f.setArguments(args);
		f.setListener(listener);
		return f;
	}
	
	public void setListener(CheckDialogListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps listener, view and checked across configuration changes.
		setRetainInstance(true);

		Bundle arguments = getArguments();
		if (arguments != null) {
			readArguments(arguments);
		}
		// This runs after readArguments so that the passed cancelable flag, not the default true,
		// is applied.
		setCancelable(cancelable);
		
		// Saved state overrides the argument values for title, message and icon.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
			iconId = savedInstanceState.getInt("iconId");
		}
		// Without a passed listener, the target fragment is used as the listener. A target of
		// another type dismisses the dialog, and a null target leaves listener null.
		if (listener == null) {
			try {
				Fragment target = getTargetFragment();
				listener = (CheckDialogListener) target;
			} catch (ClassCastException e) {
				dismiss();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// By this point onCreateDialog has set view, so the checkbox state kept in checked can be
		// reapplied.
		restoreCheckbox();
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message keeps the retained dialog's teardown during a configuration
		// change from dismissing this fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The checkbox is recorded into the field rather than the Bundle. This relies on the
		// retained instance and on view already existing.
		CheckBox checkOption = (CheckBox) this.view.findViewById(R.id.dialog_view_checkOption);
		checked = checkOption.isChecked();
		
		outState.putString("title", title);
		outState.putString("message", message);
		outState.putInt("iconId", iconId);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// When a progress dialog fragment exists and the activity is MainActivity, the busy flag
		// decides what happens on show. If it is not busy, tempNeedDidmiss makes the show listener
		// recreate this dialog. If it is busy, the flag is consumed by resetting it to false.
		ProgressDialogFragment progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(progressDialogTag);
		Activity activity = getActivity();
		boolean tempNeedDidmiss = false;
		if (activity != null && progressDialog != null) {
			if (activity instanceof MainActivity) {
	            if (!((MainActivity)activity).busy)
	            	tempNeedDidmiss = true;
	            else
	            	((MainActivity)activity).busy = false;
	        }
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		view = inflater.inflate(R.layout.dialog_check_view, null);
		
		TextView textTitle = (TextView) view.findViewById(R.id.title);
		TextView textMessage = (TextView) view.findViewById(R.id.message);
		
		// title and message must be non-null here. An empty title keeps the layout text, and an
		// empty message hides the whole message panel.
		if (!title.isEmpty()) {
			textTitle.setText(title);
		}
		
		if (!message.isEmpty()) {
			textMessage.setText(message);
		} else {
			view.findViewById(R.id.messagePanel).setVisibility(View.GONE);
			textMessage.setVisibility(View.GONE);
		}
		
		positiveButton = (Button)view.findViewById(R.id.btnPositive);
		negativeButton = (Button)view.findViewById(R.id.btnNegative);
		neutralButton = (Button)view.findViewById(R.id.btnNeutral);
		
		CheckBox checkOption = (CheckBox) view.findViewById(R.id.dialog_view_checkOption);
		if (checkboxTextRes != 0) {
			checkOption.setText(checkboxTextRes);
		}
		
		// The defaults are written back into the fields, so a copy recreated by the show listener
		// receives these resolved ids.
		if (positiveTextRes == 0) {
			positiveTextRes = R.string.dialog_decompress_rewrite;
		}
		if (negativeTextRes == 0) {
			negativeTextRes = R.string.dialog_decompress_skip;
		}
		
		if (checkboxVisible == false) {
			checkOption.setVisibility(View.GONE);
		}
		
		builder.setView(view);
		
		positiveButton.setText(positiveTextRes);
		negativeButton.setText(negativeTextRes);
		
		negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
		positiveButton.setBackgroundResource(R.drawable.bg_btn_dark_gray_selector);
		negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
		positiveButton.setTextColor(getResources().getColor(R.color.dialog_dark_gray_font));
		
		// Only a requested neutral button is made visible, and an empty neutralText keeps its
		// layout label.
		if (neutralUsed) {
			neutralButton.setVisibility(View.VISIBLE);
			if (!neutralText.isEmpty()) {
				neutralButton.setText(neutralText);
			}
			neutralButton.setBackgroundResource(R.drawable.bg_btn_orange_selector);
			neutralButton.setTextColor(getResources().getColor(R.color.dialog_orange_font));
		}
		
		AlertDialog dialog = builder.create();
		// The buttons get no handlers here. The show listener wires them, or recreates the
		// fragment when tempNeedDidmiss is true.
		dialog.setOnShowListener(new CheckDialogShowListener(this, tempNeedDidmiss));
		return dialog;

	}
	
	private void restoreCheckbox() {
		CheckBox checkOption = (CheckBox) this.view.findViewById(R.id.dialog_view_checkOption);
		checkOption.setChecked(checked);	
	}

	/**
	 * Only keys present in the Bundle are copied, so absent keys leave the field defaults, for
	 * example cancelable and checkboxVisible both true.
	 */
	private void readArguments(Bundle arguments) {
		if (arguments.containsKey("title")) {
			this.title = arguments.getString("title");
		}

		if (arguments.containsKey("message")) {
			this.message = arguments.getString("message");
		}
		
		if (arguments.containsKey("iconid")) {
			this.iconId = arguments.getInt("iconid");
		}
		
		if (arguments.containsKey("negative")) {
			this.negativeTextRes = arguments.getInt("negative");
		}
		
		if (arguments.containsKey("positive")) {
			this.positiveTextRes = arguments.getInt("positive");
		}
		
		if (arguments.containsKey("checkbox")) {
			this.checkboxTextRes = arguments.getInt("checkbox");
		}
		
		if (arguments.containsKey("notusedcheckbox")) {
			this.checkboxVisible = arguments.getBoolean("notusedcheckbox");
		}
		
		if (arguments.containsKey("usedneutral")) {
			this.neutralUsed = arguments.getBoolean("usedneutral");
		}
		
		if (arguments.containsKey("neutral")) {
			this.neutralText = arguments.getString("neutral");
		}
		
		if (arguments.containsKey("cancelable")) {
			this.cancelable = arguments.getBoolean("cancelable");
		}
	}
	
	/**
	 * Cancelling reports onCancelled with the checkbox state at that moment, and listener must be
	 * non-null by then.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		CheckBox checkOption = (CheckBox) this.view.findViewById(R.id.dialog_view_checkOption);
		listener.onCancelled(this, checkOption.isChecked());
	}
}
