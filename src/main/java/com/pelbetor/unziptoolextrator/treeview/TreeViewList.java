/*
 * Keeps a collapsible flag and pushes it into the adapter whenever the adapter or the flag
 * changes, so setAdapter and setCollapsible may be called in either order.
 */
package com.pelbetor.unziptoolextrator.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list that shows a TreeBaseAdapter. setCollapsible decides whether tapping an open folder
 * closes it.
 */
public class TreeViewList extends ListView {

	private boolean collapsible;
	private TreeBaseAdapter treeAdapter;

	public TreeViewList(Context context) {
		super(context);
	}

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TreeViewList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter clears the reference, so the flag stops reaching the earlier tree
		// adapter.
		treeAdapter = adapter instanceof TreeBaseAdapter ? (TreeBaseAdapter) adapter : null;
		syncAdapter();
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		syncAdapter();
	}

	private void syncAdapter() {
		if (treeAdapter != null)
			treeAdapter.setCollapsible(collapsible);
	}
}
