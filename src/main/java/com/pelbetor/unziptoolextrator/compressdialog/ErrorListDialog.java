/*
 * Shows a title, an optional message and a list of error entries drawn by ErrorInfoAdapter, with
 * one button that reports confirmation to an ErrorListListener. newInstance packs the title,
 * message and entries into the arguments. onCreate reads them and then lets saved state override
 * them, and onCreateDialog builds the view from those fields. The fragment is retained across
 * configuration changes, and the listener is kept only in a field.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.adapter.ErrorInfoAdapter;

import java.util.ArrayList;

/**
 * 显示错误列表的对话框
 */
public class ErrorListDialog extends DialogFragment {

    private String title;
    private String message;
    /**
     * Package-visible so ErrorListClickListener can read it; when it is null the button only
     * dismisses.
     */
    ErrorListListener listener;
    private ArrayList infos;
    private ListView listView;
    private ErrorInfoAdapter adapter;
    private Button positiveButton;

    public static ErrorListDialog newInstance(String title, String message,
            ArrayList infos, ErrorListListener listener) {
        ErrorListDialog dialog = new ErrorListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // Entries are stored under "error_infos" in the arguments but under "infos" in saved
        // state; readArguments and onCreate each read their own key.
        args.putParcelableArrayList("error_infos", infos);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    public void setListener(ErrorListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putParcelableArrayList("infos", infos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Retaining the instance keeps the listener field, which no Bundle carries, alive across
        // configuration changes.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }

        // Saved state is applied after the arguments, so values written in onSaveInstanceState win
        // over the originals.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
            this.infos = savedInstanceState.getParcelableArrayList("infos");
        }

    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained fragment's dialog from reporting a
        // dismissal when only its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_error_list, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setText(title);
        TextView messageView = (TextView) contentView
                .findViewById(R.id.message);
        // The layout's generic message panel is hidden; the message goes in the separate result
        // view instead.
        contentView.findViewById(R.id.messagePanel).setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        TextView messageview = (TextView) contentView.findViewById(R.id.result);
        // An empty message hides the result view entirely; otherwise the view shows the text.
        if (message.isEmpty()) {
            messageview.setVisibility(View.GONE);
        } else {
            messageview.setText(message);
        }
        listView = (ListView) contentView.findViewById(R.id.error_list);

        positiveButton = (Button) contentView.findViewById(R.id.btnPositive);

        positiveButton.setOnClickListener(new ErrorListClickListener(this));
        positiveButton.setBackgroundResource(R.drawable.bg_btn_light_gray_selector);
        positiveButton.setTextColor(getResources().getColor(R.color.dialog_light_gray_font));

        // Only the positive button is used, so the negative one is hidden.
        contentView.findViewById(R.id.btnNegative).setVisibility(View.GONE);
        // The adapter gets the entry list as it was read from the arguments or from saved state.
        adapter = new ErrorInfoAdapter(getActivity(), infos);
        listView.setAdapter(adapter);
        builder.setView(contentView);
        return builder.create();
    }

    /**
     * Copies only the keys that are present, so a missing key leaves that field at its current
     * value.
     */
    private void readArguments(Bundle args) {
        if (args.containsKey("title")) {
            this.title = args.getString("title");
        }

        if (args.containsKey("message")) {
            this.message = args.getString("message");
        }

        if (args.containsKey("error_infos")) {
            this.infos = args.getParcelableArrayList("error_infos");
        }

    }
}
