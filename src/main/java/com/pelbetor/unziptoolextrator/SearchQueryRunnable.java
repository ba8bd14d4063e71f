/*
 * Runs a search only if the search box still holds the text captured when this runnable was
 * created. Text that has changed since then is ignored, so only the latest query reaches
 * searchExplorer.
 */
package com.pelbetor.unziptoolextrator;

import com.pelbetor.unziptoolextrator.file.Logger;

 class SearchQueryRunnable implements Runnable {

	final MainActivity activity;
	final String query;
	SearchQueryRunnable(MainActivity activity, String query)
	{
		this.activity = activity;
		this.query = query;
	}
	@Override
	public void run() {
		
		final String searchText = activity.searchView.getQuery().toString();

		Logger.log("SearchTask", "searchText " + searchText + ", text " + query + " )");
		
		if (searchText.equals(query)) {
			activity.searchExplorer(searchText, false);
		}
	}
}
