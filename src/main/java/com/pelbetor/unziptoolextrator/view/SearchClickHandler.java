/*
 * Logs each clicked view, then matches it by identity against searchView's search, close, submit
 * and voice buttons and query field and calls the matching searchView handler; a click on the
 * query field instead requests focus, refreshes the query state and shows the suggestion list. Any
 * other view is only logged.
 */
package com.pelbetor.unziptoolextrator.view;

import android.view.View;

import com.pelbetor.unziptoolextrator.file.Logger;

class SearchClickHandler implements View.OnClickListener {
    final SearchCustomView searchView;

    SearchClickHandler(SearchCustomView view) {
	searchView = view;
    }

    public void onClick(View view) {
	Logger.log("searchview", view.toString());
	if (view == searchView.searchButton) {
	    searchView.onSearchClicked();
	    return;
	}
	if (view == searchView.closeButton) {
	    searchView.onCloseClicked();
	    return;
	}
	if (view == searchView.submitButton) {
	    searchView.onSubmitQuery();
	    return;
	}
	if (view == searchView.voiceButton) {
	    searchView.onVoiceClicked();
	    return;
	}
	if (view == searchView.queryTextView) {
	    searchView.queryTextView.requestFocus();
	    searchView.refreshQueryState();
	    searchView.showSuggestionList();
	}
    }
}
