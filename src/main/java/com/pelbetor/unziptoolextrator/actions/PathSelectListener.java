/*
 * Receives a chosen path, whether it is a directory, and an integer code.
 */
package com.pelbetor.unziptoolextrator.actions;

public interface PathSelectListener {
	public void onPathSelected(String path, boolean isDir, int dragDirection);
}
