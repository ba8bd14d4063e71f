/*
 * Relays a row checkbox's change to the list adapter, first setting the row view activated so its
 * highlight follows the check state.
 */
package com.dorvira.example.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final FileListAdapter adapter;
    final View itemView;
    /**
     * Fixed when the listener is built; getView detaches and replaces it on every bind, so a
     * recycled row reports its current position.
     */
    final int position;
    final CheckBox checkBox;

    CheckedChangeListener(FileListAdapter adapter, View itemView, int position, CheckBox checkBox) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        itemView.setActivated(isChecked);
        adapter.onItemChecked(position, checkBox, isChecked);
    }
}
