package com.pelbetor.unziptoolextrator.treeview;

import android.database.DataSetObserver;

/**
 * Refreshes the list whenever the tree changes.
 */
class TreeChangeObserver extends DataSetObserver {
	final TreeBaseAdapter adapter;

	TreeChangeObserver(TreeBaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		adapter.notifyDataSetChanged();
	}
}
