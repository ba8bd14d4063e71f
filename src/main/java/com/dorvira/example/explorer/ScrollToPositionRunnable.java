/*
 * Moves the owner's list view selection to a position fixed at construction each time the runnable
 * is run.
 */
package com.dorvira.example.explorer;

class ScrollToPositionRunnable implements Runnable {
	final FileSelectFragment owner;
	final int position;
	
	ScrollToPositionRunnable(FileSelectFragment owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	@Override
	public void run() {
		owner.listView.setSelection(position);
	}
}
