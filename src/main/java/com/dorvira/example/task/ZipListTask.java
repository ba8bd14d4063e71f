/*
 * Deletes the chosen files and folders with progress reporting. run expands each source into a
 * TreeNode tree with expandEntry, which counts pending files and bytes. scanRecursive then walks
 * that tree depth-first, and scanEntry deletes each node and updates progress and the notification
 * percent. Nodes carry no target, and onResult ignores replies because no clash is ever posted.
 * onTaskDone repeats the notifyPathsRemoved call that finishTask makes, using the same zipPaths
 * list.
 */
package com.dorvira.example.task;

import android.os.Bundle;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the given files and folders, children before their folder, and keeps the paths it
 * deleted. On finish those paths are passed to notifyPathsRemoved before the base handling.
 */
public class ZipListTask extends BackgroundTask
{
	private TransferProgress progress;

	private List zipPaths;
	private Node[] sources;
	
	public ZipListTask(long id, ProgressListener listener, ExtendedActionHandler callback)
	{
		super(id, listener, callback);
		
		progress = new TransferProgress();
		
		this.zipPaths = new ArrayList();
	}

	public void setSources(Node ...files) {
		sources = files;
	}

	/**
	 * Builds the tree as ExtractTask.collectEntries does, but with a null target; child results
	 * are ignored, and only a cancel on entry gives 2.
	 */
	private int expandEntry(TreeNode parent)
	{
		int status = 1;
		
		if(isCancelled()) {
			return 2;
		}
		
		if(((FileItem)parent.getSource()).isFolder()) {
			File parentFolder = new File(parent.getSource().getPath());
			File[] files = parentFolder.listFiles();

			if(files != null && files.length > 0) {
				for(File entry: files) {
					TreeNode node = new TreeNode(entry, null);
					parent.addChild(node);
					
					expandEntry(node);
				}
			}
		} else {
			progress.incrementPending();
			progress.addTotalSize(parent.getSource().getSize());
		}
		progress.incrementFolders();
		
		return status;
	}

	/**
	 * Returns 1 when the delete succeeded and 0 otherwise; only deleted paths are kept for
	 * notifyPathsRemoved.
	 */
	private int scanEntry(TreeNode entry)
	{
		int status = 1;
		
		if(isCancelled()) {
			return 2;
		}
				
		postUpdate(progress, entry);
		
		// Delete the entry and remember its path
		boolean bZip = FileOps.deleteFile(entry.getSource().getPath());
		if(bZip) {
			zipPaths.add(entry.getSource().getPath());
			progress.incrementFiles();
			progress.addProcessedBytes(entry.getSource().getSize());
		} else if (FileUtils.isWritableOnLegacyExtSd(entry.getSource().getPath())) {
			// This level ends up in defaultCode when the node is a top-level entry, since run
			// stops on its 0.
			entry.setLevel(100664064);
		}
		postChange(progress, entry);
		
		// The notification updates only when the rounded percent changes; for example, fileCount 3
		// over totalCount 40 gives 7.5, rounded to 8.
		int percent = Math.round(((float)progress.getFileCount() / progress.getTotalCount()) * 100);
		if(extraFlags != percent) {
			extraFlags = percent;
			updateNotification(String.valueOf(percent) + "%", 100, percent);
		}

		if(bZip) {
			status = 1;
		} else {
			status = 0;
		}
		
		return status;
	}

	/**
	 * A folder's result is only its own delete result, since child results are ignored. A cancel
	 * during the children still reaches the caller, because scanEntry checks isCancelled and
	 * returns 2.
	 */
	private int scanRecursive(TreeNode parent)
	{
		int status = 0;
		
		if(isCancelled()) {
			return 2;
		}

		FileItem src = (FileItem)parent.getSource();
		if(src.isFolder()) {
			// Children go first so the folder is empty when it is handled
			for(int i = 0; i < parent.getChildCount(); i++) {
				TreeNode child = (TreeNode)parent.getChild(i);
				scanRecursive(child);
			}
			status = scanEntry(parent);
		} else {
			status = scanEntry(parent);
		}
		
		return status;
	}

	@Override
	public void run()
	{
		int status = 0;
		
		postAdded(null);

		// Compute the number of total files that need to be processed
		TreeNode root = (TreeNode)progress.getRoot();
		
		for(int i=0; i<sources.length; i++) 
		{
			TreeNode node = new TreeNode(sources[i], null);
			status = expandEntry(node);
			if(status == 0 || status == 2) {
				submitResult(Long.valueOf(status));
				return;
			}
			root.addChild(node);
		}
	
		postDone(progress);
		updateNotification("", 100, 0);
		
		for(int i = 0; i < root.getChildCount(); i++) {
			TreeNode node = (TreeNode)root.getChild(i);

			status = scanRecursive(node);
			// The first top-level entry that fails or is cancelled stops the rest and stores its
			// level in defaultCode.
			if(status == 0 || status == 2) {
				defaultCode = node.getLevel();
				submitResult(Long.valueOf(status));
				return;
			}
		}

		// Reached only when every top-level node returned 1; with no sources status stays 0 and 0
		// is submitted.
		submitResult(Long.valueOf(status));
	}

	@Override
	public void onResult(Bundle bundle)
	{
	
	}

	@Override
	protected void finishTask(Long past)
	{
		if(zipPaths.isEmpty() == false) {
			ALZipAndroid api = ALZipAndroid.getInstance();
			api.notifyPathsRemoved((String[]) zipPaths.toArray(new String[0]));
		}
		
		super.finishTask(past);
	}

	
	@Override
	public void onTaskDone(Long past)
	{
		if(zipPaths.isEmpty() == false) {
			ALZipAndroid api = ALZipAndroid.getInstance();
			api.notifyPathsRemoved((String[]) zipPaths.toArray(new String[0]));
		}
		
		super.onTaskDone(past);
	}
}
