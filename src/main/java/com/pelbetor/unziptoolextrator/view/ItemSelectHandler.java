/*
 * Forwards each row selection to searchView.onPositionSelected with the selected position; a
 * cleared selection does nothing, since onNothingSelected is empty.
 */
package com.pelbetor.unziptoolextrator.view;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectHandler implements AdapterView.OnItemSelectedListener {
    final SearchCustomView searchView;

    ItemSelectHandler(SearchCustomView view) {
	searchView = view;
    }

    public void onItemSelected(AdapterView parent, View view,
	    int position, long id) {
	searchView.onPositionSelected(position);
    }

    public void onNothingSelected(AdapterView parent) {
    }
}
