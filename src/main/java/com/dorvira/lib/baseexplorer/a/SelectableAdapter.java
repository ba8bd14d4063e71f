/*
 * Adapts the children of an ItemsProvider's root Node to list rows and tracks which row positions
 * are checked. Row data is read from the root on each call, so position i maps to root child i and
 * a null root gives zero rows. Checks come in through onItemChecked, which updates the position
 * list and then forwards the event to an optional listener. clearSelection and checkAll rewrite
 * the list and notify observers.
 */
package com.dorvira.lib.baseexplorer.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.d.ItemsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter that keeps trace of checked items.
 */
public abstract class SelectableAdapter extends BaseAdapter {

    protected CompoundButton.OnCheckedChangeListener checkListener;
    protected ItemsProvider itemsProvider;
    /**
     * Holds Integer row positions, not nodes, so nothing here updates it when the root's children
     * change.
     */
    protected List checkedPositions;
    protected Context context;
    protected boolean selectable;

    public SelectableAdapter(Context context, ItemsProvider itemsProvider) {
        this.itemsProvider = itemsProvider;
        this.context = context;

        // estimate initial checkedPositions size
        if (this.itemsProvider == null || this.itemsProvider.getRootItem() == null) {
            checkedPositions = new ArrayList();
        } else {
            // Capacity matches the root's child count, which is the largest size checkAll can
            // produce.
            checkedPositions = new ArrayList(this.itemsProvider.getRootItem().getChildCount());
        }
    }

    public LayoutInflater getLayoutInflater() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCheckListener(CompoundButton.OnCheckedChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public void onItemChecked(int position, CompoundButton checkBox, boolean state) {
        if (state) {
            checkedPositions.add(position);
        } else {
            // The Integer cast selects remove(Object), so the value is deleted rather than the
            // element at that index.
            checkedPositions.remove((Integer) position);
        }

        // notify listener
        if (checkListener != null) {
            checkListener.onCheckedChanged(checkBox, state);
        }
    }

    @Override
    public int getCount() {
        Node rootItem = itemsProvider.getRootItem();
        return rootItem == null ? 0 : rootItem.getChildCount();
    }

    /**
     * Returns the live list, so changes made by the caller alter the selection.
     */
    public List getCheckedPositions() {
        return checkedPositions;
    }

    public void clearSelection() {
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    public void checkAll() {
        checkedPositions.clear();
        // Example: with 3 rows the list becomes [0, 1, 2].
        for (int i = 0; i < getCount(); i++) {
            checkedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        return checkedPositions.contains(position);
    }

    @Override
    public Object getItem(int position) {
        Node rootItem = itemsProvider.getRootItem();
        return rootItem == null ? null : rootItem.getChild(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemName(int position) {
        Node item = (Node) getItem(position);
        // A missing root gives an empty name, and the size and date getters below give 0.
        return item == null ? "" : item.getName();
    }

    public long getItemSize(int position) {
        Node item = (Node) getItem(position);
        return item == null ? 0 : item.getSize();
    }

    public long getItemDate(int position) {
        Node item = (Node) getItem(position);
        return item == null ? 0 : item.getDate();
    }

    public Node getItemNode(int position) {
        return (Node) getItem(position);
    }

    public Node getRootItem() {
        return itemsProvider.getRootItem();
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

}
