/*
 * Shows a notice with a fixed title and two buttons whose taps reach a LollipopNoticeListener
 * through LollipopPositiveClickListener and LollipopNegativeClickListener. The listener is set
 * only through newInstance or setListener and kept in a field, and the instance is retained so the
 * listener survives configuration changes. onDestroyView saves the view hierarchy state and
 * onCreateDialog restores it into the new view, so on-screen state carries over when the dialog is
 * rebuilt.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;

/**
 * Lollipop版本提示对话框
 */
public class LollipopNoticeDialog extends DialogFragment {

    /**
     * Package-visible so the two button listeners can call it.
     */
    LollipopNoticeListener listener;
    /**
     * Hierarchy state saved in onDestroyView and used once by the next onCreateDialog.
     */
    private SparseArray viewState;
    private View contentView;
    private Button positiveButton;
    private Button negativeButton;

    public static LollipopNoticeDialog newInstance(LollipopNoticeListener listener) {

        LollipopNoticeDialog dialog = new LollipopNoticeDialog();
        dialog.setListener(listener);
        return dialog;
    }

    public void setListener(LollipopNoticeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }

        // A listener is required, so a dialog created without one closes straight away.
        if (this.listener == null) {
            dismiss();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from reporting a dismissal when
        // only its view is destroyed.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        // Saves the widget state before the view goes away so the rebuilt dialog can restore it.
        if (this.contentView != null) {
            this.viewState = new SparseArray();
            this.contentView.saveHierarchyState(this.viewState);
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        this.contentView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_message_pic, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        TextView messageView = (TextView) contentView
                .findViewById(R.id.message);

        // The layout's message text is hidden; only the title string is shown.
        titleView.setText(R.string.dialog_lollipop_title);
        messageView.setVisibility(View.GONE);

        positiveButton = (Button) contentView.findViewById(R.id.btnPositive);
        negativeButton = (Button) contentView.findViewById(R.id.btnNegative);

        negativeButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
        positiveButton.setBackgroundResource(R.drawable.bg_btn_orange_selector);
        negativeButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_orange_font));

        positiveButton.setText(R.string.dialog_lollipop_positive_title);
        positiveButton.setOnClickListener(new LollipopPositiveClickListener(
                this));

        negativeButton.setText(android.R.string.cancel);
        negativeButton.setOnClickListener(new LollipopNegativeClickListener(
                this));
        builder.setView(this.contentView);
        // The state is restored after inflating and wiring the buttons, then cleared, so a later
        // rebuild starts fresh unless onDestroyView saves again.
        if (this.viewState != null) {
            this.contentView.restoreHierarchyState(this.viewState);
            this.viewState = null;
        }
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Reads nothing, since newInstance sets no arguments.
     */
    private void readArguments(Bundle args) {

    }
}
