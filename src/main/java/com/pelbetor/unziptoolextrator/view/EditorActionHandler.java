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
	// Submits once on any action id (for a hardware key, only on key down) and always reports the
	// action as handled.
	if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
	    searchView.onSubmitQuery();
	return true;
    }
}
