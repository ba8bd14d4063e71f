/*
 * Runs background work on AsyncTask and reports its lifecycle to an ActionHandler. onStart fires
 * before the work. When the work ends, the ProgressListener first gets the task id, then the
 * handler gets onSelect or onRename (chosen by mode), or onDelete after a cancel.
 */
package com.dorvira.example.task;

import android.os.AsyncTask;

import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileOperation;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

public abstract class BaseTask extends AsyncTask implements ItemHolder
{
	private final long taskId;
	private ProgressListener listener;
	private ActionHandler callback;	
	protected int mode;
	protected int result;

	private FileOperation item;
	
	public BaseTask(long taskId, ProgressListener listener, ActionHandler callback)
	{
		this.taskId = taskId;
		this.listener = listener;
		this.callback = callback;
		
		this.mode = 0;
		this.result = 0;
	}
	
	@Override
	protected void onPreExecute()
	{
		callback.onStart();
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		listener.onProgress(taskId);

		// In mode 0 the field result, set to 0 in the constructor, goes to onSelect. In mode 1 the
		// value returned by the background work goes to onRename.
		if(mode == 0) {
			callback.onSelect(this.result);
		} else if(mode == 1) {
			callback.onRename(result);
		}
	}
	
	@Override
	public void onCancelled(Object result)
	{
		listener.onProgress(taskId);
		
		callback.onDelete(result);
	}
	
	@Override
	public boolean hasItem()
	{
		// Requests cancellation with interruption and returns whether the request was accepted.
		return cancel(true);
	}

	@Override
	public void setItem(FileOperation item) {
		this.item = item;
	}

	@Override
	public FileOperation getItem() {
		return item;
	}

	public void publishMessage(String msg)
	{
		if(callback != null) {
			callback.onOpen(msg);
		}
	}
}
