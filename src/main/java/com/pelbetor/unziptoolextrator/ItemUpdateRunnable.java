/*
 * Posted by MediaLoadTask for each folder it discovers, so addFolder runs on the handler's thread
 * rather than the background worker.
 */
package com.pelbetor.unziptoolextrator;

 class ItemUpdateRunnable implements Runnable {

	final MediaLoadTask task;
	final MediaChooserActivity.Item item;
	ItemUpdateRunnable(MediaLoadTask task, MediaChooserActivity.Item item)
	{
		this.task = task;
		this.item = item;
	}
	
	@Override
	public void run() {
		task.activity.addFolder(item);	
	}		
}
