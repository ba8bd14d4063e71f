/*
 * Shows a dialog listing five fixed entries taken from string resources, for choosing what kind of
 * file to add. onCreateDialog builds the view and makes this fragment the list's click handler.
 * onItemClick passes the tap on to whatever listener setOnItemClickListener stored, then
 * dismisses. The listener is kept only in a field, not in the arguments, so it has to be set on
 * each instance before a tap can reach the caller.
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

/**
 * 添加文件的列表对话框
 */
public class AddFileDialog extends DialogFragment implements
        AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Caller's handler. It may be null, and then a tap only closes the dialog.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_add_file, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setText(R.string.dialog_addfile_title);
        TextView messageView = (TextView) contentView
                .findViewById(R.id.message);
        // The layout's message panel and message text are hidden, because this dialog shows only a
        // title and the list.
        contentView.findViewById(R.id.messagePanel).setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        listView = (ListView) contentView.findViewById(R.id.lvAddFile);
        listView.setOnItemClickListener(this);

        // Row positions follow this array order: the first row gives position 0 and the fifth
        // gives 4, so the caller's listener must read positions in the same order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_list_item_1, R.id.text1, new String[] {
                getString(R.string.dialog_addfile_photolist),
                getString(R.string.dialog_addfile_movielist),
                getString(R.string.dialog_addfile_musiclist),
                getString(R.string.dialog_addfile_doclist),
                getString(R.string.dialog_addfile_allfile),
        });

        listView.setAdapter(adapter);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        // Tapping outside closes the dialog without calling the caller's listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (this.itemClickListener != null)
            itemClickListener.onItemClick(parent, view, position, id);
        // The listener runs first, and the dialog is then dismissed whether or not a listener is
        // set.
        dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
