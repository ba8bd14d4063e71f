/*
 * Base ListAdapter that owns a DataSetObservable, so subclasses announce data changes through
 * notifyDataChanged and notifyDataInvalidated to every registered observer, such as the one
 * SeparatedItemsView registers.
 */
package com.dorvira.lib.baseexplorer.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.widget.ListAdapter;

/**
 * Observable list adapter.
 */
public abstract class ObservableListAdapter implements ListAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver setObserver) {
        observable.registerObserver(setObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver setObserver) {
        observable.unregisterObserver(setObserver);
    }

    public void notifyDataChanged() {
        observable.notifyChanged();
    }

    public void notifyDataInvalidated() {
        observable.notifyInvalidated();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * SeparatedItemsView passes this to setZOrder on each rebuild to pick the drawing order of its
     * items.
     */
    public boolean isLoading() {
        return false;
    }

    /**
     * SeparatedItemsView uses this as the left margin of every item after the first, so the base
     * value of -20 makes each item overlap its neighbour by 20 pixels.
     */
    public int getUnsetValue() {
        return -20;
    }

}
