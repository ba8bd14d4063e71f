package com.pelbetor.unziptoolextrator.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands every change of the search text to the query listener and refreshes the buttons.
 */
class QueryTextWatcher implements TextWatcher {
    final SearchCustomView searchView;

    QueryTextWatcher(SearchCustomView view) {
	searchView = view;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
	searchView.updateViewState();
	if (searchView.queryTextListener != null)
	    searchView.queryTextListener.onPathAdded(s.toString());
    }

    public void afterTextChanged(Editable s) {
    }
}
