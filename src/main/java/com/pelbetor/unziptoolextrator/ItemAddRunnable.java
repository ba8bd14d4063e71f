/*
 * Posted through the activity's handler so that addItem runs on that handler's thread instead of
 * the loading worker.
 */
package com.pelbetor.unziptoolextrator;

class ItemAddRunnable implements Runnable {

	final MediaLoadTask task;
	final MediaChooserActivity.Item item;
	ItemAddRunnable(MediaLoadTask task, MediaChooserActivity.Item item)
	{
		this.task = task;
		this.item = item;
	}
	
	@Override
	public void run() {
		task.activity.addItem(item);
	}		
}
