/*
 * Asks for a password, with a check box that switches whether the text is masked; the check box
 * state is kept in shared preferences and reused the next time. newInstance puts the title,
 * message and icon id into the arguments and keeps the PasswordDialogListener in a field. onCreate
 * reads those values and any saved state, and onCreateDialog builds the view. The OK and Cancel
 * handlers are attached by PasswordDialogShowListener once the dialog is shown; that listener may
 * instead replace this dialog with a fresh copy when a progress dialog is found while MainActivity
 * is not busy.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.dialog.ProgressDialogFragment;

/**
 * 解压时输入密码对话框
 */
public class PasswordDialogFragment extends DialogFragment {

    /**
     * These package-visible fields are read by PasswordDialogShowListener,
     * PasswordConfirmClickListener and PasswordTextWatcher.
     */
    String title;
    String message;
    /**
     * Set by PasswordConfirmClickListener when OK is tapped.
     */
    String password;
    /**
     * Carried through the arguments, saved state and the copy that PasswordDialogShowListener
     * creates.
     */
    int iconId;
    PasswordDialogListener listener;

    private View contentView;
    private SparseArray viewState;
    /**
     * Tag under which onCreateDialog looks up a ProgressDialogFragment in the fragment manager.
     */
    private final String tag = "progress_dialog";
    protected SharedPreferences preferences;
    /**
     * True means the check box is ticked and the field masks input. It defaults to true when no
     * preference has been stored.
     */
    private boolean passwordHidden;
    Button positiveButton;
    Button negativeButton;

    public static PasswordDialogFragment newInstance(String title,
            String message, int iconId, PasswordDialogListener listener) {

        PasswordDialogFragment dialog = new PasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("iconid", iconId);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Retaining the instance keeps the listener field, which no Bundle holds, across
        // configuration changes.
        setRetainInstance(true);
        this.preferences = getActivity().getSharedPreferences(
                getActivity().getString(R.string.shared_preference_name), Context.MODE_PRIVATE);

        this.passwordHidden = preferences.getBoolean(getString(R.string.key_password_edit_ispassword), true);

        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }

        // Saved values override the arguments.
        if (savedInstanceState != null) {
            this.password = savedInstanceState.getString("password");
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
            this.iconId = savedInstanceState.getInt("iconId");
        }

        // With no listener set, the target fragment is tried as one; if it is not a
        // PasswordDialogListener the cast fails and the dialog is dismissed.
        if (this.listener == null) {
            Fragment targetFragment;
            try {
                targetFragment = getTargetFragment();
                this.listener = (PasswordDialogListener) targetFragment;
            } catch (ClassCastException e) {
                dismiss();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from reporting a dismissal when
        // only its view is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        // Saves the widget state, including the typed text, so the next onCreateDialog can restore
        // it.
        if (this.contentView != null) {
            this.viewState = new SparseArray();
            this.contentView.saveHierarchyState(this.viewState);
        }
        // The check box state is written back to preferences so the next password dialog opens
        // with the same masking choice; commit writes it synchronously.
        passwordHidden = ((CheckBox) contentView.findViewById(R.id.cbEditPassword)).isChecked();
        preferences.edit().putBoolean(getString(R.string.key_password_edit_ispassword), passwordHidden).commit();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the title, message and icon id go into saved state; the typed text relies on the
        // hierarchy state kept in viewState.
        outState.putString("title", this.title);
        outState.putString("message", this.message);
        outState.putInt("iconId", this.iconId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean tempNeedDidmiss = false;

        ProgressDialogFragment dialog = (ProgressDialogFragment) getFragmentManager()
                .findFragmentByTag(tag);
        Activity act = getActivity();
        // Example: a progress dialog is present and busy is false, so tempNeedDidmiss becomes true
        // and PasswordDialogShowListener replaces this dialog when it is shown. If busy is true,
        // the flag is reset to false and the dialog shows normally. With no progress dialog, or
        // outside MainActivity, nothing changes.
        if (act != null && dialog != null && act instanceof MainActivity) {
            if (!((MainActivity) act).busy) {
                tempNeedDidmiss = true;
            } else {
                ((MainActivity) act).busy = false;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        this.contentView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_decompress_password, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        TextView messageView = (TextView) contentView
                .findViewById(R.id.message);
        // An empty title keeps the layout's own title text, and an empty message hides the message
        // panel.
        if (!this.title.isEmpty()) {
            titleView.setText(this.title);
        }
        if (!this.message.isEmpty()) {
            messageView.setText(this.message);
        } else {
            contentView.findViewById(R.id.messagePanel).setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        }

        positiveButton = (Button) contentView.findViewById(R.id.btnPositive);
        positiveButton.setText(android.R.string.ok);

        negativeButton = (Button) contentView.findViewById(R.id.btnNegative);
        negativeButton.setText(android.R.string.cancel);

        negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
        positiveButton.setBackgroundResource(R.drawable.bg_btn_orange_selector);
        negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_orange_font));

        EditText passwordField = (EditText) contentView
                .findViewById(R.id.etEnterPassword);
        // Keeps OK enabled only while the field has text.
        passwordField.addTextChangedListener(new PasswordTextWatcher(this));

        CheckBox passwordVisibility = (CheckBox) contentView.findViewById(R.id.cbEditPassword);
        // A private IME option string; only input methods that read it react to it.
        passwordField.setPrivateImeOptions("defaultInputmode=english");
        passwordVisibility
                .setOnCheckedChangeListener(new PasswordVisibilityListener(this, passwordField));
        // Setting the box after its listener is attached also runs PasswordVisibilityListener if
        // the state changes. The input type is then set explicitly below for the stored value.
        passwordVisibility.setChecked(passwordHidden);

        if (passwordHidden) {
            passwordField
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // On a fresh view the field is empty, so OK starts disabled until PasswordTextWatcher sees
        // text.
        int passwordLength = passwordField.getText().length();
        boolean isShowKeyboard = passwordLength > 0;
        positiveButton.setEnabled(isShowKeyboard);
        builder.setView(this.contentView);
        // Restored after all listeners and the input type are set, then cleared so it is applied
        // only once.
        if (this.viewState != null) {
            this.contentView.restoreHierarchyState(this.viewState);
            this.viewState = null;
        }
        AlertDialog alertDialog = builder.create();
        // Button clicks are wired in the show listener rather than here.
        alertDialog.setOnShowListener(new PasswordDialogShowListener(this, tempNeedDidmiss, passwordField));
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with Back, reports onCancel, the same callback the
        // Cancel button uses.
        this.listener.onCancel(this);
    }

    /**
     * Copies only the keys that are present. The icon id is read from "iconid" here, while saved
     * state uses "iconId".
     */
    private void readArguments(Bundle args) {
        if (args.containsKey("title")) {
            this.title = args.getString("title");
        }

        if (args.containsKey("message")) {
            this.message = args.getString("message");
        }

        if (args.containsKey("iconid")) {
            this.iconId = args.getInt("iconid");
        }
    }
}
