/*
 * Relays browser loading events to a SlideMenuFragment. Progress is shown on start and hidden by
 * each completion callback. Chosen nodes become openPath calls, and selection counts go to
 * onPathSelected.
 */
package com.pelbetor.unziptoolextrator.actions;

import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;

public class BrowserCallback implements ActionHandler{
	final SlideMenuFragment owner;
	boolean initialized;
	
	public BrowserCallback(SlideMenuFragment owner2, String path) {
		owner = owner2;
		// Computed once from the constructor path, and passed unchanged to every openPath call
		// this callback makes.
		initialized = FormatUtil.isArchiveFile(path);
	}

	@Override
	public void onStart() {
		owner.setProgressVisible(true);
	}

	public void onEntrySelected(Node node) {
		owner.setProgressVisible(false);
		 
		owner.openPath(node.getPath(), initialized);
	}

	@Override
	public void onOpen(Object path) {
		
	}

	@Override
	public void onSelect(int count) {
		owner.setProgressVisible(false);
		owner.onPathSelected(count);
	}

	@Override
	public void onDelete(Object listene) {
		// A delete only hides progress.
		onEntryLoaded((Node) listene);
	}

	@Override
	public void onRename(Object listene) {
		// A rename opens the node's path, the same as a selection.
		onEntrySelected((Node) listene);
	}

	public void onEntryLoaded(Node listener) {
		owner.setProgressVisible(false);
	}

}
