/*
 * Drives a progress dialog and the explorer fragment through one task, whose kind is the operation
 * code given at construction; multiple marks a batch. onStart opens the dialog, and the generic
 * callbacks are routed by casting their arguments. onMove and onPaste update the bar, onCompare
 * updates the message, and onCopy and onPaste store the TransferProgress in result. onRename
 * finishes the task, onDelete cancels it and onSelect reports an error code. Each ending dismisses
 * the dialog, then reloads, selects or sends according to the code.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.ProgressDialogFragment;
import com.dorvira.example.dialog.ProgressDialog;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;

import java.io.File;

class CompressTaskListener implements ExtendedActionHandler
{
	final AlzipExplorerFragment fragment;
	private int operation;
	private boolean multiple;
	/**
	 * Set by onCopy or onPaste. onOperationDone dereferences it for codes 101, 106 and 107, and
	 * for 105 when multiple, so one of those callbacks must run before onRename.
	 */
	private TransferProgress result;
	/**
	 * Null until onStart runs. Every dismiss is guarded, so an ending that comes without a start
	 * only skips the dialog.
	 */
	private ProgressDialogFragment progressDialog;
	/**
	 * Becomes true once ensureDialog has given the inner dialog its 0..100 range, so the reset to
	 * 0 happens only once.
	 */
	private boolean dialogInitialized;

	@Override
	public void onMove(Object arg0, Object arg1)
	{
		updateProgress((Summary)arg0, (Section)arg1);
	}

	@Override
	public void onCopy(Object arg0)
	{
		setResult((Summary)arg0);
	}

	@Override
	public void onPaste(Object arg0, Object arg1)
	{
		updateProgressAndResult((Summary)arg0, (Section)arg1);
	}

	@Override
	public void onShare(Object arg0)
	{
		onStart((Summary)arg0);
	}

	@Override
	public void onCompare(Object arg0, Object arg1)
	{
		updateMessageFromResult((Summary)arg0, (Section)arg1);
	}

	@Override
	public void onDelete(Object arg0)
	{
		onOperationCancelled((Long)arg0);
	}

	@Override
	public void onRename(Object arg0)
	{
		onOperationDone((Long)arg0);
	}
	
	public void onStart(Summary summary)
	{
	}
	
	@Override
	public void onSelect(int arg0)
	{
		if (progressDialog != null)
		{
			progressDialog.dismissAllowingStateLoss();
		}
		
		// Code 101 empties the fragment's compressFiles list; codes 105 and 106 leave paste mode,
		// but only when the task is not a batch.
		if (operation == 101)
		{
			fragment.compressFiles.clear();
		}
		else if ((operation == 106
				|| operation == 105) && !multiple)
		{
			fragment.exitPasteMode();
		}

		// The error text is looked up from the code through ErrorCodes and shown against the
		// current path.
		String message = fragment.getString(ErrorCodes.getErrorMessageId(arg0));
		String title = fragment.getString(R.string.dialog_title_compress_fail);
		fragment.showErrorDialog(title, message, fragment.filePresenter.getCurrentPath());
		
		// Selection mode ends unless this is a batch and the fragment keeps its selection.
		if (!multiple || !fragment.keepSelection)
		{
			fragment.setSelectMode(false);
		}
	}

	public void onOperationDone(Long arg0) 
	{
		// Fills the bar to its max before dismissing. ensureDialog returns null when no dialog
		// exists, and the fill is then skipped.
		if (ensureDialog() != null)
		{
			ensureDialog().setProgress(ensureDialog().getMax());
		}
		if (progressDialog != null)
		{
			progressDialog.dismissAllowingStateLoss();
		}
		
		String name = null;
		switch (operation)
		{
		case 101:

			fragment.compressFiles.clear();

			String currentPath = fragment.filePresenter.getCurrentPath();
			String compressPath = result.getRoot().getTarget().getPath();
			String path = FormatUtil.getParentPath(compressPath, File.separatorChar);
			name = result.getRoot().getTarget().getName();
			String storagePath = FileUtil.resolveStoragePath(compressPath);
			fragment.scanFile(storagePath);
			
			// The comparison ignores case, so /sdcard/Out and /sdcard/out count as the same folder
			// and the list is reloaded on path directly. Otherwise the user is asked, and
			// OpenPathDialogListener does the reload and hides the progress indicator.
			if (!currentPath.equalsIgnoreCase(path))
			{
				String title = fragment.getActivity().getString(R.string.dialog_compress_title);
				String msg = String.format(fragment.getActivity().getString(R.string.dialog_compress_complete_message_templete), compressPath);

				fragment.showBaseDialog(title, msg, 0,new OpenPathDialogListener(this, path, name, currentPath), ButtonType.YES_NO.getValue(), R.string.openPath, R.string.close);
			}
			else
			{
				fragment.forgetAndLoad(path, false, name);
				fragment.setProgressVisible(false);
			}
			break;
			
		case 102:
			fragment.forgetAndLoad(fragment.filePresenter.getCurrentPath(), false, false);
			break;
			
		case 103:
		case 104:
			fragment.forgetAndLoad(fragment.filePresenter.getCurrentPath(), false, false);
			break;

		case 106:
			// The root's children are the handled items. processItem expands the parent folder of
			// each child not flagged 3 and drops the thumbnail of each archive among them.
			TreeNode selectedItem = (TreeNode)result.getRoot();
			for (int i = 0; i < selectedItem.getChildCount(); i++)
			{
				processItem((TreeNode)selectedItem.getChild(i));
			}
			if (!multiple)
			{
				fragment.exitPasteMode();
			}
			
			String filePath = result.getRoot().getTarget().getPath(); 
			fragment.filePresenter.expandFolder(filePath);
			fragment.setSelectMode(false);
			
			if (multiple)
			{
				if (fragment.keepSelection)
				{
					// With keepSelection, children flagged 1 have their selection toggled back at
					// their index in the presenter. The adapter and selection menu are then
					// refreshed instead of reloading the list.
					for (int i = 0; i < selectedItem.getChildCount(); i++)
					{
						TreeNode node = (TreeNode)selectedItem.getChild(i);
						if (node.getFlags() == 1)
						{
							FileItem item = (FileItem)node.getSource();
							fragment.adapter.toggleSelection(fragment.filePresenter.indexOfPath(item.getPath(), false));
						}
					}
					fragment.adapter.notifyDataSetChanged();
					fragment.adapter.notifyDataSetInvalidated();
					fragment.updateSelectionMenu();
				}
				else
				{
					fragment.forgetAndLoad(fragment.filePresenter.getCurrentPath(), false, true);
				}
			}
			else
			{
				fragment.forgetAndLoad(fragment.filePresenter.getCurrentPath(), false, false);
			}
			break;
			
		case 105:
			if (!multiple)
			{
				fragment.selectedItems.clear();
				fragment.exitPasteMode();
			}
			else
			{				
				// filePath is the local declared under case 106. Java switch scope lets this case
				// reuse it because it is assigned here before any read, so case 106 must stay
				// above this case and case 107.
				filePath = result.getRoot().getTarget().getPath();
				fragment.filePresenter.expandFolder(filePath);
			}
			
			fragment.setSelectMode(false);
			
			// A batch that keeps its selection skips the reload.
			if (multiple)
			{
				if (!fragment.keepSelection)
				{
					fragment.forgetAndLoad(fragment.filePresenter.getCurrentPath(), false, true);
				}
			}
			else
			{
				fragment.forgetAndLoad(fragment.filePresenter.getCurrentPath(), false, "");
			}
			break;
			
		case 107:
			filePath = result.getRoot().getTarget().getPath(); 
			fragment.sendFile(filePath);
			break;
		}
	}

	public void onOperationCancelled(Long arg0) 
	{
		if (progressDialog != null)
		{
			progressDialog.dismissAllowingStateLoss();
		}
		if (operation == 101)
		{
			fragment.compressFiles.clear();
		}

		// The cancel toast names the compress action whatever the operation code.
		String template = fragment.getString(R.string.toast_cancel_templete);
		String syncMessage = String.format(template, fragment.getString(R.string.explorer_compress));

		Toast.makeText(fragment.getActivity(), syncMessage, Toast.LENGTH_SHORT).show();
		
		if ((operation == 106
				|| operation == 105) && !multiple)
		{
			fragment.exitPasteMode();
		}
	}

	public void setResult(Summary arg0) 
	{
		result = (TransferProgress) arg0;
	}

	public void updateMessageFromResult(Summary arg0, Section arg1)
	{
		// The section is the entry in progress, whose source is the file being written; DeleteTask
		// has no entry to report and passes none.
		if (arg1 != null)
		{
			updateMessage(arg1.getSource().getName());
		}
	}
	
	public void updateProgress(Summary arg0, Section arg1)
	{
		// Percent of getProcessedBytes() over getTotalSize(): 512 of 2048 gives 25. A zero total makes
		// the float quotient NaN or infinite, which Math.round turns into 0 or Integer.MAX_VALUE.
		int percentValue = Math.round((float) arg0.getProcessedBytes()
				/ arg0.getTotalSize() * 100);
		// %1s and %2s are minimum widths, not argument indexes. The two sizes are used in order,
		// processed then total, joined by a slash.
		String progress = String.format(
				"%1s/%2s",
				FormatUtil.formatFileSize(arg0.getProcessedBytes()),
				FormatUtil.formatFileSize(arg0.getTotalSize()));
		if (ensureDialog() != null)
		{
			ensureDialog().setProgressWithText(percentValue, progress);
		}
	}
	
	public void updateProgressAndResult(Summary arg0, Section arg1)
	{
		int percentValue = Math.round((float) arg0.getProcessedBytes()
				/ arg0.getTotalSize() * 100);
		String progress = String.format(
				"%1s/%2s",
				FormatUtil.formatFileSize(arg0.getProcessedBytes()),
				FormatUtil.formatFileSize(arg0.getTotalSize()));
		if (ensureDialog() != null)
		{
			ensureDialog().setProgressWithText(percentValue, progress);
		}
		// Besides the same percent and size text as updateProgress, the TransferProgress is kept
		// as result for onOperationDone.
		result = (TransferProgress) arg0;		
	}

	@Override
	public void onOpen(Object arg0)
	{
	}
		
	public CompressTaskListener(AlzipExplorerFragment fragment, int operation)
	{
		// A listener built this way is treated as a single task, not a batch.
		this(fragment, operation, false);
	}
	
	public CompressTaskListener(AlzipExplorerFragment fragment, int operation, boolean multiple)
	{
		this.fragment = fragment;
		this.operation = operation;
		this.multiple = multiple;
		dialogInitialized = false;		
	}

	// Returns the progress dialog, setting its range once it exists
	private ProgressDialog ensureDialog() 
	{
		ProgressDialog dialog = null;
		if (progressDialog == null)
		{
			dialog = null;
		}
		else 
		{
			dialog = (ProgressDialog) progressDialog.getDialog();
			// getDialog() is null until the fragment builds its dialog. Until then nothing is
			// initialised and the flag stays false, so a later call tries again.
			if (dialog != null && !dialogInitialized)
			{
				dialog.setMax(100);
				dialog.setProgressWithText(0, "");
				dialogInitialized = true;
			}
		}
		
		return dialog;
	}

	private void updateMessage(String message) 
	{
		ProgressDialog dialog = ensureDialog();
		if (dialog != null)
		{
			dialog.setMessage(message);
		}
	}

	private void processItem(TreeNode node)
	{
		// Nodes flagged 3 are skipped entirely.
		if (node.getFlags() != 3)
		{
			FileItem item = (FileItem)node.getSource();
			// thumbnailCache may be absent. Only archive items are evicted.
			if (item.isArchive() && fragment.thumbnailCache != null)
			{
				fragment.thumbnailCache.remove(item);
			}
			String parentPath = FormatUtil.getParentPath(item.getPath(), File.separatorChar);
			fragment.filePresenter.expandFolder(parentPath);
		}
	}

	@Override
	public void onStart() 
	{
		String title = String.format(fragment.getString(
				R.string.dialog_operation_title_template),
				fragment.getString(R.string.explorer_compress));

		String message = String.format(fragment.getString(
				R.string.dialog_operation_message_templeta),
				fragment.getString(R.string.explorer_compress));

		// Keeping the returned fragment lets every later callback reach and dismiss the dialog.
		progressDialog = fragment.showProgressDialog(title, message, 0);
	}
	
}
