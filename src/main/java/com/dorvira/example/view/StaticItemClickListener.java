/*
 * Forwards a click on one static list row to the list's item listener, along with the list's
 * adapter and the row index fixed when the listener was created.
 */
package com.dorvira.example.view;

import android.view.View;

class StaticItemClickListener implements View.OnClickListener {

    final StaticListView owner;
    final int position;

    StaticItemClickListener(StaticListView ownerView, int index) {
        owner = ownerView;
        position = index;
    }

    @Override
    public void onClick(View v) {
        if(owner.itemClickListener != null) {
            owner.itemClickListener.onItemClick(
                    owner.adapter, v, position);
        }
    }
}
