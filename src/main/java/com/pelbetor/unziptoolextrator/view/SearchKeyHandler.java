/*
 * Submits the query text through searchView.onPositionPicked when Enter is released in the search
 * field. When searchableInfo is null or the text is empty, it returns false and leaves the key to
 * default handling.
 */
package com.pelbetor.unziptoolextrator.view;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyHandler implements View.OnKeyListener {
    final SearchCustomView searchView;

    SearchKeyHandler(SearchCustomView view) {
	searchView = view;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
	if ((searchView.searchableInfo == null)
		|| (searchView.queryTextView.getText().toString().isEmpty()))
	    return false;
	// Enter key released without modifiers
	if ((event.hasNoModifiers())
		&& (event.getAction() == 1) && (keyCode == 66)) {
	    view.cancelLongPress();
	    searchView.onPositionPicked(0, null,
		    searchView.queryTextView.getText().toString());
	    return true;
	}
	return false;
    }
}
