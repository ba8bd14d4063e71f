/*
 * Relays a list row's checkbox change to MediaGridAdapter, which records or drops that position in
 * its selection and notifies its outer listener, then sets the row view's activated state to
 * match. MediaGridAdapter.getView installs it on each DETAIL row.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class DetailCheckListener implements OnCheckedChangeListener {

    final MediaGridAdapter adapter;
    /**
     * Position captured when the row was bound; getView replaces the listener on every bind, so a
     * recycled row never keeps an old position.
     */
    final int position;
    final CheckBox checkBox;
    final View itemView;

    DetailCheckListener(MediaGridAdapter gridAdapter, int itemPosition, CheckBox box, View view) {
            adapter = gridAdapter;
            position = itemPosition;
            checkBox = box;
            itemView = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            adapter.onItemCheckedChanged(position, checkBox, isChecked);
            itemView.setActivated(isChecked);
    }
}
