/*
 * Passes a click on any adapter row to searchView.onPositionRemoved with the clicked position, 0
 * and null; the row view and id are ignored.
 */
package com.pelbetor.unziptoolextrator.view;

import android.view.View;
import android.widget.AdapterView;

class ItemClickHandler implements AdapterView.OnItemClickListener {
    final SearchCustomView searchView;

    ItemClickHandler(SearchCustomView view) {
	searchView = view;
    }

    public void onItemClick(AdapterView parent, View view,
	    int position, long id) {
	searchView.onPositionRemoved(position, 0, null);
    }
}
