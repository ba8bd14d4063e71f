package com.pelbetor.unziptoolextrator.view;

public interface FileActionListener
{
	/**
	 * Both callbacks take a full path and return a boolean result.
	 */
	boolean onPathAdded(String fullPath);
	
	boolean onPathRemoved(String fullPath);
}
