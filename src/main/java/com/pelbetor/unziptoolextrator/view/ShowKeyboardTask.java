/*
 * Asks the input method manager to show the soft keyboard for searchView's query field, with flag
 * 1 (SHOW_IMPLICIT); it does nothing when the service is unavailable.
 */
package com.pelbetor.unziptoolextrator.view;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
    final SearchCustomView searchView;

    ShowKeyboardTask(SearchCustomView view) {
	searchView = view;
    }

    public void run() {
	InputMethodManager inputMethodManager = (InputMethodManager) searchView.getContext()
		.getSystemService("input_method");
	if (inputMethodManager != null)
	    inputMethodManager.showSoftInput(searchView.queryTextView, 1);
    }
}
