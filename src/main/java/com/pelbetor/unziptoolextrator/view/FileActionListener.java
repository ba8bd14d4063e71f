package com.pelbetor.unziptoolextrator.view;

public interface FileActionListener
{
	/**
	 * The search box's text listener: onPathAdded gets the text after every change,
	 * onQueryTextSubmit the submitted text. Both return a boolean result.
	 */
	boolean onPathAdded(String fullPath);
	
	boolean onQueryTextSubmit(String fullPath);
}
