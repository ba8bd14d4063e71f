/*
 * Closes the given EasterEggActivity when its Timer fires, calling finish on the timer's own
 * thread.
 */
package com.pelbetor.unziptoolextrator;

import java.util.TimerTask;

public class FinishActivityTask extends TimerTask {

	final EasterEggActivity activity;
	public FinishActivityTask(EasterEggActivity activity)
	{
		super();
		this.activity = activity;
	}
	@Override
	public void run()
	{
		activity.finish();
	}
}
