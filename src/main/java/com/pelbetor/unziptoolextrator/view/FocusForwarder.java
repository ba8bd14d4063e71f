/*
 * Relays focus changes from any view it listens to onto searchView's focusChangeListener, when one
 * is set, always passing searchView itself as the view.
 */
package com.pelbetor.unziptoolextrator.view;

import android.view.View;

class FocusForwarder implements View.OnFocusChangeListener {
    final SearchCustomView searchView;

    FocusForwarder(SearchCustomView view) {
	searchView = view;
    }

    public void onFocusChange(View view, boolean hasFocus) {
	if (searchView.focusChangeListener != null)
	    searchView.focusChangeListener.onFocusChange(searchView, hasFocus);
    }
}
