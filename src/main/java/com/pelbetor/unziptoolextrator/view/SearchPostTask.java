/*
 * Runs searchView.updateViewState; as a Runnable, it can be posted to run later.
 */
package com.pelbetor.unziptoolextrator.view;

class SearchPostTask implements Runnable {
    final SearchCustomView searchView;

    SearchPostTask(SearchCustomView view) {
	searchView = view;
    }

    public void run() {
	searchView.updateViewState();
    }
}
