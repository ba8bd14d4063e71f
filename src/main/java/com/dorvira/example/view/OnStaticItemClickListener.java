package com.dorvira.example.view;

import android.view.View;

/**
 * Positions are adapter indexes as they were at the last rebuild.
 */
public interface OnStaticItemClickListener {

    /**
     * The fired event fires when a item in the static list is clicked.
     *
     * @param adapter The adapter the contains the given item.
     * @param view The item view, that is clicked.
     * @param position The index of the item.
     */
    public void onItemClick(StaticListAdapter adapter,
                            View view, int position);
}
