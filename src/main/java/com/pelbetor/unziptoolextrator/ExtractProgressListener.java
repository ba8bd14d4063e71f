/*
 * Drives a progress dialog through one extract operation and reacts to its outcome. onStart shows
 * the dialog through the activity, and the generic handler callbacks are routed by position:
 * onCompare starts the calculating phase, onMove and onPaste update byte progress, onShare and
 * onCopy store the result, onRename finishes, onDelete cancels and onSelect reports an error code.
 * The dialog field and the stored result are shared state, so onStart must run before any other
 * callback and a result must be stored before onRename. On finish, mode 0 reports where the data
 * was saved and mode 1 shares the extracted file.
 */
package com.pelbetor.unziptoolextrator;

import android.widget.Toast;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.dialog.ProgressDialogFragment;
import com.dorvira.example.dialog.ProgressDialog;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;

import java.io.File;

class ExtractProgressListener implements ExtendedActionHandler
{
	
	final AlzipImageViewerActivity activity;
	private ProgressDialogFragment progressDialog;
	/**
	 * Becomes true once the dialog's maximum and starting progress are set. The dialog may not
	 * exist on early calls, so this setup is retried on each access until it does.
	 */
	private boolean configured;
	/**
	 * With 0, a save-complete toast is shown on finish; with 1, the extracted file is shared; any
	 * other value does neither.
	 */
	private int mode;
	/**
	 * Set by onShare or onCopy and read only by onFinished.
	 */
	private TransferProgress extractResult;
	
	
	public ExtractProgressListener(AlzipImageViewerActivity activity, int mode)
	{
		this.activity = activity;
		this.configured = false;
		this.mode = mode;
	}
	
	
	private ProgressDialog getProgressDialog()
	{
		// The fragment's dialog can be null before the fragment has built it, and every caller in
		// this class checks for null.
		ProgressDialog progressDialog = (ProgressDialog) this.progressDialog.getDialog();

		if (progressDialog != null && !configured)
		{
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			configured = true;
		}

		return progressDialog;
	}
	
	
	private void setDialogMessage(String message)
	{
		ProgressDialog progressDialog = getProgressDialog();
		if (progressDialog != null)
		{
			progressDialog.setMessage(message);
		}
	}
	
	
	
	@Override
	public void onStart()
	{
		String msgTitle = activity.getString(R.string.dialog_operation_title_template);
		msgTitle = String.format(msgTitle, activity.getString(R.string.explorer_extract));
		String msgContent = activity.getString(R.string.dialog_operation_message_templeta);
		msgContent = String.format(msgContent, activity.getString(R.string.explorer_extract));

		// The returned fragment is kept because every later callback either updates or dismisses
		// it.
		progressDialog = activity.showProgressDialog(msgTitle, msgContent, 0);  
		
	}
	
	public void onFinished(Long taskId)
	{
		if (getProgressDialog() != null)
		{
			// Jumps the bar to its maximum, which is 100 after setup, so it looks complete before
			// the dialog closes.
			getProgressDialog().setProgress(getProgressDialog().getMax());
		}

		// Allowing state loss lets the dismissal go through even if the activity has already saved
		// its state.
		progressDialog.dismissAllowingStateLoss();
		Section summarySection;
		
		TransferProgress progress = extractResult;
		// Only the first child of the first root child is inspected. A null root, a null first
		// child or an empty folder ends the method with no toast and no share.
		summarySection = progress.getRoot();
		if (summarySection != null)
		{
			TreeNode topFolder = (TreeNode)summarySection.getChild(0);
			if (topFolder != null)
			{
				int count = topFolder.getChildCount();
				if (count >= 1)
				{
					TreeNode child = (TreeNode)topFolder.getChild(0);
					String path = child.getTarget().getPath();

					// pathStr is the child's source name appended to its target path, joined with
					// the platform separator.
					String pathStr = FormatUtil.joinPath(path, child.getSource().getName(), File.separatorChar);

					if (mode == 0)
					{
						// expiredPath gets the parent of the target path, not the parent of
						// pathStr.
						activity.expiredPath = FormatUtil.getParentPath(path, File.separatorChar);

						// With flag value 3 no toast is shown; otherwise the toast shows the
						// child's hint, or pathStr when the hint is empty.
						if (child.getFlags() != 3)
						{
							String hint = child.getHint();
							if (hint.isEmpty())
							{
								hint = pathStr;
							}

							String message = activity.getString(R.string.dialog_save_complete_message);
							message = String.format(message, hint);
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					}
					else if(mode == 1)
					{
						activity.shareFile(pathStr);
					}
				}
			}
		}
	}
	
	/**
	 * Receives a failure code. It closes the dialog and shows the message that ErrorCodes maps the
	 * code to, with an empty second argument.
	 */
	@Override
	public void onSelect(int code)
	{
		progressDialog.dismissAllowingStateLoss();
		
		int stringResId;
		stringResId = ErrorCodes.getErrorMessageId(code);
		
		String text = activity.getString(stringResId);
		activity.showError(text, "");
	}
	
	public void onCancelled(Long taskId)
	{
		progressDialog.dismissAllowingStateLoss();
		String cancel = activity.getString(R.string.toast_cancel_templete);
		cancel = String.format(cancel, activity.getString(R.string.explorer_extract));
		Toast.makeText(activity, cancel, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Both this and setTaskResultAlt cast to TransferProgress, so any other Summary type throws
	 * ClassCastException here.
	 */
	public void setTaskResult(Summary result) {
		extractResult = (TransferProgress) result;
	}

	@Override
	public void onOpen(Object result) 
	{	
	}

	@Override
	public void onMove(Object result, Object result2) 
	{
		updateProgressDisplay((Summary)result,(Section)result2);
	}

	@Override
	public void onCopy(Object result) 
	{
		setTaskResultAlt((Summary)result);
	}

	@Override
	public void onPaste(Object result, Object result2) 
	{		
		updateProgress((Summary)result, (Section)result2);
	}

	@Override
	public void onShare(Object result) 
	{
		setTaskResult((Summary)result);
	}

	@Override
	public void onCompare(Object result, Object result2) 
	{
		onStartProcessing((Summary) result, (Section) result2);
	}

	@Override
	public void onDelete(Object result) 
	{
		// onDelete and onRename expect a Long task id as their argument; any other type fails the
		// cast.
		onCancelled((Long)result);
	}

	@Override
	public void onRename(Object result) 
	{
		onFinished((Long)result);
	}
	
	public void setTaskResultAlt(Summary result) {
		extractResult = (TransferProgress) result;
	}

	
	public void onStartProcessing(Summary stataus, Section section)
	{
		Logger.log("AlzipImageViewerActivity", "onStartProcessingRequest.");
		// The message becomes the source name of the entry now being handled, and the bar resets
		// to 0 with a calculating label until byte counts arrive.
		setDialogMessage(section.getSource().getName());

		if (getProgressDialog() != null)
		{
			getProgressDialog().setProgressWithText(0,
				activity.getString(R.string.progress_calculating_text));
		}
	}
	
	/**
	 * The percentage is getProcessedBytes() over getTotalSize(), on the 0..100 scale set in
	 * getProgressDialog. For example, 512 and 2048 give 25.
	 */
	public void updateProgress(Summary status, Section section)
	{
		int progress = (int)Math.round(((float)status.getProcessedBytes() / status.getTotalSize()) * 100.0f);
		// The digits in %1s and %2s are minimum widths, not argument indexes, so the processed and
		// total sizes appear in that order.
		String progressText = String.format("%1s/%2s",
			FormatUtil.formatFileSize(status.getProcessedBytes()),
			FormatUtil.formatFileSize(status.getTotalSize()));

		if (getProgressDialog() != null)
		{
			getProgressDialog().setProgressWithText(progress, progressText);
		}
	}
	
	/**
	 * Performs the same computation as updateProgress. onMove routes here and onPaste routes to
	 * updateProgress, so both update paths show the same display.
	 */
	public void updateProgressDisplay(Summary status, Section section)
	{		
		int progress = (int)Math.round(((float) status.getProcessedBytes() / status.getTotalSize()) * 100.0f);
		String progressText = String.format("%1s/%2s",
			FormatUtil.formatFileSize(status.getProcessedBytes()),
			FormatUtil.formatFileSize(status.getTotalSize()));

		if (getProgressDialog() != null)
		{
			getProgressDialog().setProgressWithText(progress, progressText);
		}
	}
}
