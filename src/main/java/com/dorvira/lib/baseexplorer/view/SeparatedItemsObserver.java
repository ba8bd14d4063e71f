/*
 * Forwards adapter notifications to SeparatedItemsView: a change rebuilds every item view, while
 * invalidation only scrolls the row to its end.
 */
package com.dorvira.lib.baseexplorer.view;

import android.database.DataSetObserver;

/**
 * DataSet observer.
 */
class SeparatedItemsObserver extends DataSetObserver {

    final SeparatedItemsView view;

    SeparatedItemsObserver(SeparatedItemsView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        view.rebuildItems();
    }

    @Override
    public void onInvalidated() {
        view.scrollToEnd();
    }

}
