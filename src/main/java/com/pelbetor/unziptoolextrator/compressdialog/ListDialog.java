/*
 * Shows a titled, single-column list of strings and reports the tapped row to a caller's
 * AdapterView.OnItemClickListener before closing. newInstance stores the title and items in the
 * arguments and the listener in a field. onCreate reads the arguments, and onCreateDialog builds
 * the list from them. The instance is retained so the listener, which no Bundle carries, outlives
 * configuration changes.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;

import java.util.ArrayList;

/**
 * 列表对话框
 */
public class ListDialog extends DialogFragment implements
        AdapterView.OnItemClickListener {

    /**
     * String items from the arguments. The adapter shows them in this order, so the position
     * passed to the listener indexes this list.
     */
    private ArrayList items;
    private String title;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;

    public static ListDialog newInstance(String title, ArrayList items,
            AdapterView.OnItemClickListener l) {
        ListDialog dialog = new ListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArrayList("list_string_array", items);
        dialog.setArguments(args);
        dialog.setItemClickListener(l);
        return dialog;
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

        // A saved title, if one is present, overrides the argument; the items come only from the
        // arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("title")) {
            this.title = savedInstanceState.getString("title");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_list, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setText(this.title);
        TextView messageView = (TextView) contentView
                .findViewById(R.id.message);
        contentView.findViewById(R.id.messagePanel).setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        listView = (ListView) contentView.findViewById(R.id.list);
        // This fragment handles taps itself so it can dismiss after forwarding them.
        listView.setOnItemClickListener(this);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.simple_list_item_1, R.id.text1, items);
        listView.setAdapter(adapter);

        builder.setView(contentView);
        Dialog dialog = builder.create();
        // Tapping outside cancels the dialog without calling any listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (this.itemClickListener != null)
            itemClickListener.onItemClick(parent, view, position, id);
        // Closes after every tap, with or without a listener.
        dismiss();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * Reads only the keys that are present and leaves the other fields unchanged.
     */
    private void readArguments(Bundle args) {
        if (args.containsKey("title")) {
            this.title = args.getString("title");
        }
        if (args.containsKey("list_string_array")) {
            this.items = args.getStringArrayList("list_string_array");
        }
    }
}
