/*
 * Base class for data shown by a StaticListView, which attaches itself when the adapter is set.
 * refresh then asks that view to rebuild every row from getCount and getView; before attachment,
 * refresh does nothing.
 */
package com.dorvira.example.view;

import android.view.View;

public abstract class StaticListAdapter {

    private StaticListView listView;

    void attach(StaticListView view) {
        listView = view;
    }

    /**
     * Force the list view to refresh all items.
     */
    public void refresh() {
        if(listView != null) {
            listView.rebuildItems();
        }
    }

    public abstract int getCount();

    public abstract int getItemType(int index);

    public abstract int getItemId(int index);

    public abstract View getView(int index);

}
