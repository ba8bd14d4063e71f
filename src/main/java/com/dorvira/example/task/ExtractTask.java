/*
 * Copies the chosen source files and folders into rootPath, or moves them when recursive is true,
 * reporting progress and name clashes through the BackgroundTask posting methods. run first builds
 * a TreeNode tree that mirrors each source under its target with collectEntries, which also totals
 * the file count and bytes. It then walks the tree depth-first with handleEntry for a copy or
 * processEntry for a move. Clash decisions come back through onResult into the option fields that
 * copyFile and the folder branches read. renamedFrom and renamedTo carry a renamed folder's new
 * path down to its descendants. Copied paths reach the PathPairCallback in finishTask.
 */
package com.dorvira.example.task;

import android.os.Bundle;
import android.os.SystemClock;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.callback.PathPairCallback;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;
import com.dorvira.lib.baseexplorer.b.Node;
import com.common.io.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExtractTask extends BackgroundTask
{
	private TransferProgress progress;
	
	private String rootPath;
	private boolean checkLongNames;
	/**
	 * File clash decision that copyFile starts from each time. onResult stores the reply here when
	 * appy_all is true, so later file clashes are not asked again.
	 */
	private int applyAllOption;
	private boolean applyAllDefault;
	/**
	 * Decision for the current file clash: 0 asks through reportProgress, 2 writes to the existing
	 * path, 3 writes to a unique name, 4 skips and 5 stops.
	 */
	private volatile int singleOption;
	private volatile boolean applyAllSingle;
	/**
	 * Folder clash decision each folder branch starts from. 0 asks first, 3 makes a uniquely named
	 * folder, 4 skips the folder and marks its subtree 3, 5 stops, and any other value merges into
	 * the existing folder.
	 */
	private int batchOptionAll;
	private boolean batchDefault;
	private volatile int batchOption;
	private volatile boolean applyAllBatch;
	private boolean recursive;
	/**
	 * Target path of the folder last renamed by folder option 3, with renamedTo holding its new
	 * path; both are empty when no rename applies.
	 */
	private String renamedFrom;
	private String renamedTo;
	/**
	 * Storage paths of files copied with status 1, filled in handleEntry and handed out in
	 * finishTask.
	 */
	private List extractedNames;
	private Node[] sources;
	/**
	 * True while the pending clash is a folder and false for a file; onResult uses it to pick
	 * which option fields a reply updates.
	 */
	private boolean batchMode;
	private PathPairCallback resultListener;
	/**
	 * Set by copyFile when a clash was skipped with option 4. finishEntry and processEntry read it
	 * right after the same node's copy, so a skipped source is neither deleted nor counted as
	 * moved.
	 */
	private boolean skippedExisting;

	
	public ExtractTask(long id, ProgressListener listener, ExtendedActionHandler callback,
			ItemActionListener result, String rootPath, boolean recursive)
	{
		super(id, listener, callback, result);
		
		progress = new TransferProgress();
		
		this.rootPath = rootPath;
		this.checkLongNames = true;
		
		// Long names are checked only off external SD card and USB paths; isNameTooLong returns
		// false whenever checkLongNames is false.
		if(FileUtil.isExternalSdCardPath(this.rootPath) || FileUtil.isUsbPath(this.rootPath)) {
			checkLongNames = false;
		}
		
		applyAllOption = 0;
		applyAllDefault = false;
		singleOption = applyAllOption;
		applyAllSingle = applyAllDefault;
		batchOptionAll = 0;
		batchDefault = false;
		batchOption = batchOptionAll;
		applyAllBatch = batchDefault;
		this.recursive = recursive;
		this.renamedFrom = "";
		this.renamedTo = "";
		this.extractedNames = new ArrayList();
	}

	public void setListener(PathPairCallback l) {
		resultListener = l;
	}

	/**
	 * Must be called before run, which reads sources.length without a null check.
	 */
	public void setSources(Node ...files) {
		sources = files;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	private void reportProgress(TreeNode target)
	{
		// The percent is processedBytes over totalSize. Here totalSize is the summed size of all
		// source files from collectEntries, and processedBytes grows as bytes are copied, so 25 MB
		// copied of 100 MB gives 25.
		int percent = Math.round(((float)progress.getProcessedBytes() / progress.getTotalSize()) * 100);
		buildNotification(label, description, String.valueOf(percent) + "%", 100, percent);

		// The next unique name is stored as the hint before posting. Option 3 in copyFile then
		// reuses it instead of computing another, and handleEntry records or deletes that path.
		target.setHint(FileUtil.getNextUniqueName(target.getTarget().getPath()));
		
		// Callers reach this only for option 0 and read singleOption or batchOption afterwards,
		// the fields onResult sets from the reply bundle.
		postAndWait(1, progress, target);
	}
	
	/**
	 * Builds the subtree under parent depth-first, each child targeting the same name inside the
	 * parent's target folder. Only files add to the pending count and total size, while
	 * incrementFolders runs for every node. Child results are ignored, so a non-1 result comes
	 * only from a cancel on entry. A folder whose listFiles returns null gets no children.
	 */
	private int collectEntries(TreeNode parent)
	{
		int status = 1;
		
		if(isCancelled()) {
			return 2;
		}
		
		Node src = parent.getSource();
		Node dst = parent.getTarget();
		
		String srcPath = src.getPath();
		String dstPath = dst.getPath();

		if(((FileItem)src).isFolder()) {
			File sourceFolder = new File(srcPath);
			File[] files = sourceFolder.listFiles();

			if(files != null && files.length > 0) {
				for(File entry: files) {
					File dstFile = new File(dstPath, entry.getName());
					TreeNode node = new TreeNode(entry, dstFile);
					parent.addChild(node);
					
					collectEntries(node);
				}
			}
		} else {
			progress.incrementPending();
			progress.addTotalSize(src.getSize());
		}
		progress.incrementFolders();

		return status;
	}

	/**
	 * Copies one file node to its target. Returns 1 on success or skip, 0 on failure or an
	 * over-long name, and 2 on cancel or a stop decision. A source and target with equal paths
	 * return 1 with nothing written.
	 */
	private int copyFile(TreeNode parent)
	{
		int status = 0;
		
		if(isCancelled()) {
			return 2;
		}
		
		// Each file starts from the remembered apply-to-all decision, where 0 means ask.
		singleOption = applyAllOption;
		skippedExisting = false;

		FileItem src = (FileItem)parent.getSource();
		FileItem dst = (FileItem)parent.getTarget();
		
		if(src.getPath().compareTo(dst.getPath()) == 0) {
			return 1;
		}
		
		String dstPath = dst.getPath();
		
		// Update target path if its parent path was replaced.
		if(renamedFrom.isEmpty() == false) {
			// Example: renamedFrom /d/A and renamedTo /d/A2 turn target /d/A/b.txt into
			// /d/A2/b.txt. Because the prefix tested ends with the separator, /d/AB/x does not
			// match, and such a target clears the mapping.
			if(dstPath.indexOf(FormatUtil.appendSeparator(renamedFrom, File.separatorChar)) == 0) {
				dstPath = dstPath.replace(renamedFrom, renamedTo);
				dst.setPath(dstPath);
			} else {
				renamedFrom = "";
				renamedTo = "";
			}
		}
		
		// Handle file name duplication.
		if(FileUtil.fileExists(dstPath)) {
			// A file clash, so onResult routes the reply to the single-file fields.
			batchMode = false;

			if(singleOption == 0) {
				reportProgress(parent);
			}
			
			// Option 4 leaves the existing file, returns 1 and sets skippedExisting so that the
			// move path keeps the source.
			if(singleOption == 4) {
				parent.setHint("");
				skippedExisting = true;
				return 1;
				
			} else if(singleOption == 5) {
				return 2;
				
			} else if(singleOption == 3) {
				// Option 3 writes to a unique name, reusing the hint reportProgress stored when
				// the clash was posted, or computing one when no hint is set.
				int percent = Math.round(((float)progress.getProcessedBytes() / progress.getTotalSize()) * 100);
				updateNotification(String.valueOf(percent) + "%", 100, percent);

				String hint = parent.getHint();
				
				if(hint.isEmpty()) {
					dstPath = FileUtil.getNextUniqueName(dstPath);
					parent.setHint(dstPath);
				} else {
					dstPath = hint;
				}
				
			} else if(singleOption == 2) {
				// Option 2 keeps dstPath, so the copy writes to the existing target; the cleared
				// hint makes handleEntry record dstPath.
				int percent = Math.round(((float)progress.getProcessedBytes() / progress.getTotalSize()) * 100);
				updateNotification(String.valueOf(percent) + "%", 100, percent);
				
				parent.setHint("");
				
			} else if(singleOption == 5) {
				parent.setHint("");
				parent.setFlags(2);
				return 2;
			}
		}
		
		// Tested on the final dstPath, after any clash rename; the file still counts as processed
		// and returns 0.
		if(isNameTooLong(dstPath)) {
			parent.setFlags(0);
			parent.setLevel(100664576);
			
			progress.incrementFiles();

			return 0;
		}

		boolean bUnzip = false;
		InputStream input = null;
		OutputStream output = null;
		
		try {
			input = new FileInputStream(src.getPath());
			output = FileOps.openOutputStream(dstPath);
			
			int len;
			
			byte[] buffer = new byte[100 * 1024];
			
			while((len = input.read(buffer)) > 0) {
				// A cancel mid-copy keeps what was already written; handleEntry deletes that
				// target on status 2.
				if(isCancelled()) {
					status = 2;
					break;
				}
				output.write(buffer, 0, len);
				parent.addSize(len);
				progress.addProcessedBytes(len);

				long now = SystemClock.elapsedRealtime();
				
				int percent = Math.round(((float)progress.getProcessedBytes() / progress.getTotalSize()) * 100);
				
				// extraFlags holds the last percent shown, so the notification is rebuilt only
				// when the rounded value moves, for example from 24 to 25. elapsedTime paces the
				// refresh in between.
				if(extraFlags != percent) {
					updateNotification(String.valueOf(percent) + "%", 100, percent);
					
					postFailure(progress, parent);
					
					elapsedTime = now;
					extraFlags = percent;
				} else {
					// While the percentage stays the same, refresh the list only in 3 second intervals.
					if(now - elapsedTime > 3 * 1000) {
						elapsedTime = now;
						postFailure(progress, parent);
					}
				}
				
			}
			
			// An exception from read, write or close lands in the catch below, which returns 0
			// after closing both streams quietly.
			input.close();
			output.close();
			
			if(status == 2) {
				status = 2;
			} else {
				bUnzip = true;
				status = 1;
			}
		} catch (Exception e) {
			status = 0;
			IoUtils.closeQuietly(input);
			IoUtils.closeQuietly(output);
		}
		
		// Only a completed copy gets the source's date as its modification time.
		if(bUnzip)
		{
			FileUtils.setLastModified(dstPath, src.getDate());
		}
		
		// Failures count here too; the same-path, option 4 and option 5 returns skip this count.
		progress.incrementFiles();
		
		return status;
	}

	/**
	 * The source is deleted only after the copy returned 1 and the file was not skipped. A failed
	 * delete turns the result into 0.
	 */
	private int finishEntry(TreeNode parent)
	{
		int status = handleEntry(parent);
		if(status == 1 && skippedExisting == false) {
			if(FileOps.deleteFile(parent.getSource().getPath()) == false) {
				status = 0;
			} else {
				ALZipAndroid.getInstance().notifyPathsRemoved(new String[] {parent.getSource().getPath()});
			}
		}
		
		return status;
	}
	
	/**
	 * Flags a path whose name from FormatUtil.getFileName exceeds 255 bytes in UTF-8. For example,
	 * 128 two-byte characters (256 bytes) are flagged, but 255 ASCII letters are not.
	 */
	private boolean isNameTooLong(String path)
	{
		boolean isTooLong = false;
		
		if(checkLongNames == true) {
			String name = FormatUtil.getFileName(path, File.separatorChar, true);
			
			try {
				byte[] filenameInUtf8 = name.getBytes("UTF-8");
				if (filenameInUtf8.length > 255)
					isTooLong = true;
			} catch (UnsupportedEncodingException e) { }
		}
		
		return isTooLong;
	}

	/**
	 * Moves one node. Files go through finishEntry, which copies and then deletes the source. A
	 * folder's source is deleted after its children only when the last child status is 1 and
	 * isDirAllPossible is still true. Any cancel, failure, skip or long-name case below clears
	 * that flag and keeps the folder. Example: in folder A, one file skipped by option 4 sets
	 * skippedExisting and clears the flag, so A ends with flags 0 and its source kept.
	 */
	private int processEntry(TreeNode parent, AtomicBoolean isDirAllPossible)
	{
		int status = 0;
		
		FileItem src = (FileItem)parent.getSource();
		FileItem dst = (FileItem)parent.getTarget();

		// Check if task is cancelled
		if(isCancelled()) {
			isDirAllPossible.set(false);
			
			return 2;
		}
		
		if(src.isFolder()) {
			postUpdate(progress, parent);
			
			boolean created = false;
			String dstPath = dst.getPath();
			
			// Update target path if its parent path was replaced.
			if(renamedFrom.isEmpty() == false) {
				if(dstPath.indexOf(FormatUtil.appendSeparator(renamedFrom, File.separatorChar)) == 0) {
					dstPath = dstPath.replace(renamedFrom, renamedTo);
					dst.setPath(dstPath);
				} else {
					renamedFrom = "";
					renamedTo = "";
				}
			}
			
			if(FileUtil.fileExists(dstPath)) {
				batchOption = batchOptionAll;
				batchMode = true;
				
				if(batchOption == 0) {
					reportProgress(parent);
				}
				
				// Option 4 skips the folder: it and its subtree get flags 3, its source is kept,
				// and 1 is returned so that siblings continue.
				if(batchOption == 4) {
					// Stop processing folder and descendants
					parent.setFlags(3);
					isDirAllPossible.set(false);
					
					progress.incrementFiles();

					postChange(progress, parent);

					// Mark all contents as unavailable
					setSubtreeStatus(parent, 3, 1, 0);

					return 1;
					
				} else if(batchOption == 5) {
					// Stop extraction task
					parent.setFlags(2);
					return 2;
					
				} else if(batchOption == 3) {
					// Process contents of this folder
					renamedFrom = dstPath;
					// Option 3 creates a uniquely named folder and sets the rename mapping so that
					// descendants are redirected into it.
					renamedTo = FileUtil.getNextUniqueName(renamedFrom);
					
					dstPath = renamedTo;
					dst.setPath(dstPath);

					if(isNameTooLong(dstPath) == true) {
						parent.setFlags(0);

						isDirAllPossible.set(false);
						progress.incrementFiles();

						postChange(progress, parent);
						
						// Mark all contents with invalid extraction information.
						setSubtreeStatus(parent, 0, 0, 100664576);

						return status;
					}

					if(FileOps.makeDirectory(dstPath) == false) {
						parent.setFlags(0);

						isDirAllPossible.set(false);
						progress.incrementFiles();

						postChange(progress, parent);
						
						// Mark all contents with invalid extraction information.
						setSubtreeStatus(parent, 0, 0, 16780800);

						return status;
					}
					created = true;
					progress.incrementFiles();

					int percent = Math.round(((float)progress.getProcessedBytes() / progress.getTotalSize()) * 100);
					buildNotification(label, description, String.valueOf(percent) + "%", 100, percent);
					
				} else {
					// Any other folder option merges into the existing folder; a stop chosen for
					// the last file clash (singleOption 5) ends here instead with flags 2 and
					// 3840.
					if(singleOption == 5) {
						parent.setHint("");
						parent.setFlags(2);
						
						isDirAllPossible.set(false);

						return 3840;
					}
					
					// Process contents of this folder
					
					int percent = Math.round(((float)progress.getProcessedBytes() / progress.getTotalSize()) * 100);
					buildNotification(label, description, String.valueOf(percent) + "%", 100, percent);
					progress.incrementFiles();
				}
			} else {
				if(isNameTooLong(dstPath)) {
					parent.setFlags(0);
					
					isDirAllPossible.set(false);
					progress.incrementFiles();

					postChange(progress, parent);

					// Mark all contents with invalid extraction information.
					setSubtreeStatus(parent, 0, 0, 100664576);

					return status;
				}
				
				if(FileOps.makeDirectory(dstPath) == false) {
					parent.setFlags(0);
					
					isDirAllPossible.set(false);
					progress.incrementFiles();

					postChange(progress, parent);

					// Mark all contents with invalid extraction information.
					setSubtreeStatus(parent, 0, 0, 16780800);
					
					return status;
				}
				created = true;
				progress.incrementFiles();
			}

			postChange(progress, parent);
			
			if(isCancelled() == true) {
				parent.setFlags(2);
				
				status = 2;
				
			} else {
				// A subfolder that clears its own flag also clears this folder's flag through the
				// check after its call, so any kept descendant keeps every ancestor folder.
				AtomicBoolean childIsDirAllPossible = new AtomicBoolean(isDirAllPossible.get());
				AtomicBoolean childIsFileAllPossible = new AtomicBoolean(true);
				
				int i = 0, childCount = parent.getChildCount();
				
				status = 1;
				
				for(i = 0; i < childCount; i++) {
					TreeNode child = (TreeNode)parent.getChild(i);
					
					if(((FileItem)child.getSource()).isFolder()) {
						// Each subfolder starts from the state this folder had before its children ran
						childIsFileAllPossible.set(childIsDirAllPossible.get());
						status = processEntry(child, childIsFileAllPossible);
						// A 2 from any child stops the loop and returns without touching this
						// folder's source.
						if(status == 2) {
							break;
						} else if(childIsFileAllPossible.get() == false) {
							isDirAllPossible.set(false);
						}
					} else {
						status = processEntry(child, isDirAllPossible);
						if(status == 2) {
							break;
						}
					}
				}
				
				if(status == 2) {
					return status;
				}

				// Here status is the last child's status, or 1 for an empty folder.
				if(status == 1 && isDirAllPossible.get() == true) {
					if(created == true) {
						FileUtils.setLastModified(dstPath, src.getDate());
					}
					
					// Flags 1 only when the source folder itself was deleted; a failed delete
					// leaves the flags unchanged.
					if(FileOps.deleteFile(src.getPath()) == true) {
						parent.setFlags(1);
					}
				} else {
					isDirAllPossible.set(false);
					parent.setFlags(0);
				}
			}
		} else {
			postUpdate(progress, parent);
			
			// finishEntry runs handleEntry's file branch, which copies and records the path, then
			// deletes the source on 1.
			status = finishEntry(parent);
			parent.setFlags(status);
			
			// A skip returns 1 but still keeps the parent folder, since its source file remains.
			if(status != 1 || skippedExisting) {
				isDirAllPossible.set(false);
			}
			
			// No tree update on cancel
			if(status != 2) {
				postChange(progress, parent);
			}
		}
		
		return status;
	}
	
	/**
	 * Marks parent and every descendant with flags task and, when level is nonzero, that level,
	 * posting an update and a change for each node. Only folders increment the file count. The
	 * action argument is passed down and returned unchanged unless a cancel turns it into 2, which
	 * stops the walk.
	 */
	private int setSubtreeStatus(TreeNode parent, int task, int action, int level)
	{
		// Check if task is cancelled
		if(isCancelled()) {
			parent.setFlags(2);
			
			return 2;
		}
		
		FileItem src = (FileItem)parent.getSource();

		if(src.isFolder()) {
			postUpdate(progress, parent);

			parent.setFlags(task);
			
			if(level != 0) {
				parent.setLevel(level);
			}
			
			progress.incrementFiles();
			
			postChange(progress, parent);

			for(int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
				TreeNode child = (TreeNode)parent.getChild(i);
					
				action = setSubtreeStatus(child, task, action, level);
				if(action == 2) {
					break;
				}
			}
		} else {
			postUpdate(progress, parent);
			
			parent.setFlags(task);
			
			if(level != 0) {
				parent.setLevel(level);
			}
			
			postChange(progress, parent);
		}
		return action;
	}
	
	/**
	 * Copies one node. A folder is created or resolved against a clash and its children are then
	 * handled in order, while a file goes to copyFile. Returns 1, 0 or 2 like copyFile. A 2 from
	 * any child propagates at once, but a 0 does not stop its siblings, and the folder's own
	 * result is its last child's status.
	 */
	private int handleEntry(TreeNode parent)
	{
		int status = 0;
		
		// Check if task is cancelled
		if(isCancelled()) {
			return 2;
		}
		
		FileItem src = (FileItem)parent.getSource();
		FileItem dst = (FileItem)parent.getTarget();

		if(src.isFolder()) {
			postUpdate(progress, parent);

			boolean created = false;
			String dstPath = dst.getPath();
			
			// Update target path if its parent path was replaced.
			if(renamedFrom.isEmpty() == false) {
				if(dstPath.indexOf(FormatUtil.appendSeparator(renamedFrom, File.separatorChar)) == 0) {
					dstPath = dstPath.replace(renamedFrom, renamedTo);
					dst.setPath(dstPath);
				} else {
					renamedFrom = "";
					renamedTo = "";
				}
			}
			
			if(FileUtil.fileExists(dstPath)) {
				batchOption = batchOptionAll;
				batchMode = true;
				
				if(batchOption == 0) {
					reportProgress(parent);
				}
				
				if(batchOption == 4) {
					// Stop processing folder and descendants
					parent.setFlags(3);
					
					progress.incrementFiles();
					postChange(progress, parent);
					
					// Mark all contents as unavailable
					setSubtreeStatus(parent, 3, 1, 0);
					return 1;
					
				} else if(batchOption == 5) {
					parent.setFlags(2);
					return 2;
					
				} else if(batchOption == 3) {
					// Process contents of this folder
					renamedFrom = dstPath;
					renamedTo = FileUtil.getNextUniqueName(renamedFrom);
					
					dstPath = renamedTo;
					dst.setPath(dstPath);

					if(isNameTooLong(dstPath) == true) {
						parent.setFlags(0);

						progress.incrementFiles();

						postChange(progress, parent);
						
						// Mark all contents with invalid extraction information.
						setSubtreeStatus(parent, 0, 0, 100664576);
						return status;
					}
					
					if(FileOps.makeDirectory(dstPath) == false) {
						parent.setFlags(0);
						
						progress.incrementFiles();
						postChange(progress, parent);
						
						// A failed folder creation gets one of two levels depending on
						// isWritableOnLegacyExtSd: 16780800 when it returns false, 100664064 when
						// true.
						int error = FileUtils.isWritableOnLegacyExtSd(dstPath) == false?
								16780800 : 100664064;

						// Mark all contents with invalid extraction information.
						setSubtreeStatus(parent, 0, 0, error);
						return status;
					}
					created = true;
					progress.incrementFiles();

					int percent = Math.round(((float)progress.getProcessedBytes() / progress.getTotalSize()) * 100);
					buildNotification(label, description, String.valueOf(percent) + "%", 100, percent);
					
				} else {
					if(singleOption == 5) {
						parent.setHint("");
						parent.setFlags(2);
						return 3840;
					}
					
					// Process contents of this folder
					
					int percent = Math.round(((float)progress.getProcessedBytes() / progress.getTotalSize()) * 100);
					buildNotification(label, description, String.valueOf(percent) + "%", 100, percent);
					progress.incrementFiles();
				}
			} else {
				if(isNameTooLong(dstPath) == true) {
					parent.setFlags(0);

					progress.incrementFiles();

					postChange(progress, parent);
					
					// Mark all contents with invalid extraction information.
					setSubtreeStatus(parent, 0, 0, 100664576);
					return status;
				}
				
				if(FileOps.makeDirectory(dstPath) == false) {
					parent.setFlags(0);
					
					progress.incrementFiles();
					postChange(progress, parent);
					
					int error = FileUtils.isWritableOnLegacyExtSd(dstPath) == false?
							16780800 : 100664064;

					// Mark all contents with invalid extraction information.
					setSubtreeStatus(parent, 0, 0, error);
					return status;
					
				} else {
					progress.incrementFiles();
					created = true;
				}
			}

			postChange(progress, parent);

			if(isCancelled() == true) {
				status = 2;
			} else {
				status = 1;
				
				for(int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
					TreeNode child = (TreeNode)parent.getChild(i);

					status = handleEntry(child);
					if(status == 2) {
						break;
					}
				}
				
				if(status == 2) {
					return status;
				}
				
				// The folder gets the source date only if it was created here and the last child
				// succeeded; dst.getPath() already holds any option 3 name.
				if(status == 1 && created == true) {
					FileUtils.setLastModified(dst.getPath(), src.getDate());
				}
			}
		} else {
			postUpdate(progress, parent);
			
			status = copyFile(parent);
			parent.setFlags(status);
			
			// On 2 the file for this node is deleted: the hint path when a unique name was set,
			// otherwise the target path.
			if(status == 2) {
				if(parent.getHint().isEmpty()) {
					FileUtils.deleteFile(dst.getPath());
				} else {
					FileUtils.deleteFile(parent.getHint());
				}
			} else {
				// A successful copy records the path it was written to, which is the hint when one
				// is set, resolved by resolveStoragePath.
				if(status == 1) {
					String path = dst.getPath();
					
					if(parent.getHint().isEmpty() == false) {
						path = parent.getHint();
					}
					path = FileUtil.resolveStoragePath(path);
					
					extractedNames.add(path);
				} else if(status == 0 &&
						FileUtils.isWritableOnLegacyExtSd(parent.getTarget().getPath()) == true)
				{
					// The same level ZipListTask uses for a failed delete on such a path.
					parent.setLevel(100664064);
				}
				
				postChange(progress, parent);
			}
		}

		return status;
	}

	
	/**
	 * Applies a clash reply, with batchMode routing it to the folder or file fields. option_type
	 * is read first so that a true appy_all copies the new value into the default for later
	 * clashes of that kind. Example: a file reply of option 4 with appy_all true sets
	 * applyAllOption to 4, so the next copyFile starts at 4 and skips without asking.
	 */
	@Override
	public void onResult(Bundle bundle)
	{
		if(bundle.containsKey("option_type")) {
			if(batchMode) {
				batchOption = bundle.getInt("option_type");
			} else {
				singleOption = bundle.getInt("option_type");
			}
		}
		
		if(bundle.containsKey("appy_all")) {
			if(batchMode) {
				applyAllBatch = bundle.getBoolean("appy_all");
				if(applyAllBatch) {
					batchOptionAll = batchOption;
				}
			} else {
				applyAllSingle = bundle.getBoolean("appy_all");
				if(applyAllSingle) {
					applyAllOption = singleOption;
				}
			}
		}
		
		super.onResult(bundle);
	}
	
	/**
	 * Builds one tree per source, then copies or moves each top-level node, submitting 2 at once
	 * on cancel. With no sources status stays 0, so 0 is submitted.
	 */
	@Override
	public void run()
	{
		int result = 1;
		int status = 0;
		
		postAdded(null);

		// Compute the number of total files that need to be unzipped
		TreeNode root = (TreeNode)progress.getRoot();
		root.setTarget(new FileItem(new File(rootPath)));

		String parentPath = rootPath;

		for(int i=0; i<sources.length; i++) 
		{
			File nf = new File(parentPath, sources[i].getName());
			FileItem dstFile = new FileItem(nf);

			// When rootPath is the source's own parent, the target equals the source path, so
			// getCopyFileName supplies a different target name.
			if(FileUtil.isSamePath(sources[i].getPath(), dstFile.getPath())) {
				dstFile.setPath(FileUtil.getCopyFileName(dstFile.getPath()));
			}

			TreeNode node = new TreeNode(sources[i], dstFile);
			status = collectEntries(node);

			if(status == 0 || status == 2) {
				submitResult(Long.valueOf(status));
				return;
			}
			root.addChild(node);
		}
	
		postDone(progress);
		updateNotification("", 100, 0);

		if(recursive == false) {
			// Extraction.
			for(int i = 0; i < root.getChildCount(); i++) {
				TreeNode child = (TreeNode)root.getChild(i);

				status = handleEntry(child);
				if(status == 2) {
					submitResult(Long.valueOf(status));
					return;
				}
				// A failing top-level entry marks the whole run failed and stores its level in
				// defaultCode. Later entries still run.
				if(status == 0) {
					defaultCode = child.getLevel();
					result = 0;
				}
			}
		} else {
			// Extraction that also deletes the source entries
			result = 1;
			for(int i = 0; i < root.getChildCount(); i++) {
				TreeNode child = (TreeNode)root.getChild(i);

				status = processEntry(child, new AtomicBoolean(true));
				if(status == 2) {
					submitResult(Long.valueOf(status));
					return;
				}
				if(status == 0) {
					defaultCode = child.getLevel();
					result = 0;
				}
			}
		}

		// With no failure the last top-level status is submitted. Example: statuses 1, 0, 1 give
		// result 0 and submit 0, while statuses 1, 1 submit 1.
		submitResult(Long.valueOf(result != 0 ? status : 0));
	}

	/**
	 * Base handling runs first, then the listener gets every recorded path. In move mode these are
	 * the new locations, since handleEntry records them before finishEntry deletes the source.
	 */
	@Override
	protected void finishTask(Long past)
	{
		super.finishTask(past);

		if(resultListener != null) {
			resultListener.onPathsSelected((String[]) extractedNames.toArray(new String[0]), null);
		}
	}

	@Override
	public void onTaskDone(Long past)
	{
		super.onTaskDone(past);
	}
}
