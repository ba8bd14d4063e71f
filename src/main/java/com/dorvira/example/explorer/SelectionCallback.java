package com.dorvira.example.explorer;

import com.dorvira.example.callback.PathPairCallback;

class SelectionCallback implements PathPairCallback {
	final ExplorerFragment fragment;
	
	SelectionCallback(ExplorerFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onPathsSelected(String[] pathnames, String[] extTypes) {
		// extTypes is not used; only the paths are passed on, to the media scanner.
		fragment.scanFiles(pathnames);
	}
}
