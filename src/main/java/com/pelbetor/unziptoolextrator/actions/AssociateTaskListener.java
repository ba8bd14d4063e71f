/*
 * Tracks a task whose success ends in fragment.openAssociatedFile(filePath), and drives the
 * fragment's progress indicator and file list. The generic ExtendedActionHandler callbacks are
 * routed by casting their arguments. onRename reports success, onDelete reports cancellation and
 * onSelect reports an error code. onMove, onCopy, onPaste, onShare and onCompare reach the empty
 * typed handlers, and onOpen does nothing. Failure and cancellation reload a folder chosen from
 * filePath. Each handler that acts first checks that the fragment is still added.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;

import java.io.File;

class AssociateTaskListener implements ExtendedActionHandler
{
	final AlzipExplorerFragment fragment;
	/**
	 * May be null or empty; the failure and cancel paths then fall back to the fragment's current
	 * path.
	 */
	private String filePath;

	public void onStart(Summary summary)
	{

	}

	public void onMessage(Summary summary, Section section)
	{

	}

	public void onProgress(Summary summary, Section section)
	{

	}

	public void onResult(Summary summary)
	{

	}

	public void onProgressTick(Summary summary, Section section)
	{
	}

	public AssociateTaskListener(AlzipExplorerFragment fragment, String filePath)
	{
		this.fragment = fragment;
		this.filePath = filePath;
	}

	@Override
	public void onStart()
	{
		// A callback that arrives after the fragment is detached is dropped, so the views and
		// resources of a detached fragment are never touched.
		if (!fragment.isAdded())
		{
			return;
		}
		fragment.setProgressVisible(true);
	}

	public void onAssociateSuccess(Long arg0)
	{
		if (!fragment.isAdded())
		{
			return;
		}
		fragment.setProgressVisible(false);
		fragment.openAssociatedFile(filePath);
	}
	
	@Override
	public void onSelect(int arg0)
	{
		if (!fragment.isAdded())
		{
			return;
		}
		fragment.setProgressVisible(false);
		String defaultMessage = String.format(fragment.getString(R.string.assosiate_file_fail_message), filePath);
		String template = fragment.getString(R.string.assosiate_file_fail_message_templete);
		String message =  null;
		// A null or empty filePath gets the default message, whose format has already run with
		// that value; any other path goes through the template.
		if (filePath == null || filePath.isEmpty())
		{
			message = defaultMessage;
		}
		else
		{
			message = String.format(template, filePath);
		}
		
		Toast toast = Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG);
		toast.show();
		String currentPath = fragment.filePresenter.getCurrentPath();		
		// Reloads the parent of filePath, or the current path when there is no filePath, so the
		// list is refreshed where the file lives.
		String parentPath = filePath == null || filePath.isEmpty() ? 
				currentPath : FormatUtil.getParentPath(filePath, File.separatorChar);

		fragment.forgetAndLoad(parentPath, false, "");
	}
	
	public void onAssociateCancelled(Long arg0)
	{
		if (!fragment.isAdded())
		{
			return;
		}
		fragment.setProgressVisible(false);
		String currentPath = fragment.filePresenter.getCurrentPath();		
		String parentPath = filePath == null || filePath.isEmpty() ? 
				currentPath : FormatUtil.getParentPath(filePath, File.separatorChar);
		
		fragment.forgetAndLoad(parentPath, false, "");
	}
	
	@Override
	public void onOpen(Object arg0)
	{

	}
	
	
	@Override
	public void onDelete(Object arg0)
	{
		// The cast throws ClassCastException if the task passes anything but a Long; null passes
		// through.
		onAssociateCancelled((Long)arg0);
	}

	@Override
	public void onRename(Object arg0)
	{
		onAssociateSuccess((Long)arg0);		
	}
	
	@Override
	public void onMove(Object arg0, Object arg1)
	{
		onProgressTick((Summary)arg0, (Section)arg1);				
	}
	
	@Override
	public void onCopy(Object arg0)
	{
		onResult((Summary)arg0);		
	}
	
	@Override
	public void onPaste(Object arg0, Object arg1)
	{
		onProgress((Summary)arg0, (Section)arg1);		
	}
	
	@Override
	public void onShare(Object arg0)
	{
		onStart((Summary)arg0);		
	}
	
	@Override
	public void onCompare(Object arg0, Object arg1)
	{		
		onMessage((Summary)arg0, (Section)arg1);
	}

}
