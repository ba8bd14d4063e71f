/*
 * Receives two arrays of chosen paths and passes only the first array to the fragment's scanFiles.
 */
package com.pelbetor.unziptoolextrator.actions;

import com.dorvira.example.callback.PathPairCallback;

class ArchiveSelectionListener implements PathPairCallback {

	final AlzipExplorerFragment	fragment;

	ArchiveSelectionListener(AlzipExplorerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPathsSelected(String[] paths, String[] otherPaths) {
		fragment.scanFiles(paths);
	}
}
