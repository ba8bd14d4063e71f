package com.pelbetor.unziptoolextrator.view;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionHandler implements TextView.OnEditorActionListener {
    final SearchCustomView searchView;

    EditorActionHandler(SearchCustomView view) {
	searchView = view;
    }

    public boolean onEditorAction(TextView view, int actionId,
	    KeyEvent event) {
	// Submits on any action id and always reports the action as handled.
	searchView.onSubmitQuery();
	return true;
    }
}
