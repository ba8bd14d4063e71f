/*
 * Feeds the result of loading a path into the explorer fragment. The path may be a folder, an
 * archive or a place inside an archive. onStart marks path as loading, onRename delivers the
 * loaded node, onDelete ends the load as cancelled and onSelect handles an error code. onOpen only
 * records the next volume's path for the error message. Title updates are off in search mode, and
 * each handler that touches the fragment first checks that it is still added.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

import java.io.File;

class DecompressTaskListener implements ActionHandler
{
	final AlzipExplorerFragment fragment;
	private String path;
	/**
	 * Never null: it starts empty and onOpen stores only a String.
	 */
	private String nextDiskPath;
	/**
	 * Handed to the password prompt, with path as its label and a fresh order value.
	 */
	private TreeNode itemList;
	private boolean multiple;
	
	/**
	 * When both are zero no scroll is restored; only the five-argument constructor sets them.
	 */
	protected int scrollPosition;
	protected int scrollOffset;

	@Override
	public void onDelete(Object arg0)
	{
		onCancelled((Node)arg0);
	}

	@Override
	public void onRename(Object arg0)
	{
		onSuccess((Node)arg0);
	}

	@Override
	public void onStart()
	{
		if (!fragment.isAdded())
		{
			return;
		}
		fragment.onPathLoading(path, multiple);
	}

	public void onSuccess(Node arg0)
	{
		if (!fragment.isAdded())
		{
			return;
		}

		boolean updateTitle = !fragment.searchMode;
		fragment.onItemsLoaded(arg0, updateTitle, multiple);

		// Casting null succeeds in Java, so the null check below still guards the FileInfo calls.
		FileInfo fileInfo = (FileInfo)arg0;
		if (arg0 != null
				&& ( fileInfo.isArchive() || fileInfo.isInArchive() ) )
		{
			String extension = 	FormatUtil.getExtension(fileInfo.getArchivePath());
			// For an extension that ExplorerArchive reports as a stream, MainActivity's encoding
			// menu is shown if it is not already visible.
			if (ExplorerArchive.isStreamExtension(extension))
			{
				Activity activity = fragment.getActivity();
				if (activity instanceof MainActivity && !(((MainActivity) activity).getEncodingMenu().getVisibility() == View.VISIBLE))
				{
					((MainActivity)activity).setEncodingMenuVisibility(View.VISIBLE);
				}
			}
		}

		if (scrollPosition != 0 || scrollOffset != 0)
		{
			fragment.scrollToPosition(scrollPosition, scrollOffset);
		}
	}
	
	public void onCancelled(Node arg0)
	{
		if (!fragment.isAdded())
		{
			return;
		}
		boolean updateTitle =  true;
		if (fragment.searchMode)
		{
			updateTitle = false;
		}
		fragment.onLoadFinished(updateTitle, path, multiple);
	}

	@Override
	public void onSelect(int arg0)
	{
		if (!fragment.isAdded())
		{
			return;
		}
		
		// the next volume of a split archive is missing
		if (arg0 == 33557760 && !(nextDiskPath.isEmpty()))
		{
			String format = fragment.getString(R.string.error_notexist_nextdisk_templete);
			String message = String.format(format, nextDiskPath);
			fragment.showPathError(message, path, fragment.searchMode ? false : true, multiple);		
		}		
		else if (arg0 == 33554688)
		{
			// With overwriteAll set, no password is asked. The selection is reset, a cancel toast
			// is shown and the load is finished as cancelled.
			if (!fragment.overwriteAll)
			{
				itemList.setLabel(path);
				// The pre-increment advances the fragment's pendingSortOption before it is used as
				// the order, so each prompt gets a new value.
				itemList.setOrder(++fragment.pendingSortOption);
				fragment.promptPassword(null, itemList, new PasswordQueryListener(fragment, path));
			}
			else
			{
				fragment.resetSelection();
				String template = fragment.getString(R.string.toast_cancel_templete);
				String message = String.format(template, fragment.getString(R.string.explorer_decompress));
				Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
				boolean updateTitle = true;
				if (fragment.searchMode)
				{
					updateTitle = false;
				}				
				fragment.onLoadFinished(updateTitle, path, multiple);
			}
		}
		else
		{
			fragment.showErrorByCode(arg0, path, fragment.searchMode ? false : true, multiple);
		}
		// Every branch reaches this line, so the progress indicator is hidden whatever the code.
		fragment.setProgressVisible(false);
	}

	@Override
	public void onOpen(Object arg0)
	{
		if (arg0 != null && arg0 instanceof String)
		{
			nextDiskPath = (String)arg0;
		}
	}

	public DecompressTaskListener(AlzipExplorerFragment fragment, String path, boolean multiple)
	{
		this.fragment = fragment;
		// Every callback reports path in this form, without a trailing separator.
		this.path = FormatUtil.removeTrailingSeparator(path, File.separatorChar);
		this.multiple = multiple;
		nextDiskPath = "";
		itemList = new TreeNode();
	}

	public DecompressTaskListener(AlzipExplorerFragment fragment, String path, boolean multiple, int scrollPosition, int scrollOffset)
	{
		this(fragment, path, multiple);
		this.scrollPosition = scrollPosition;
		this.scrollOffset = scrollOffset;
	}
}
