/*
 * Renames one archive entry and all entries under it, driven from run on a background thread.
 * setSources must be called first, since run reads sources[0]. run rejects legacy external-sd
 * archives and spanned archives, then opens the engine if it is not already open. It builds
 * newPaths parallel to the sorted fileList, and the engine's onQueryNameInArchive callback serves
 * those names by index. Once the engine's output in tempDir is moved over the archive, the result
 * is submitted, and release closes the engine and deletes any temp output left.
 */
package com.pelbetor.unziptoolextrator.add;

import android.preference.PreferenceManager;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.core.FileStreamCallback;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.task.BackgroundTask;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.mystic.Archive;
import com.dorvira.mystic.ArchiveCallback;
import com.dorvira.mystic.ArchiveOptions;
import com.dorvira.mystic.ResultCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Renames one entry inside an archive, a folder together with everything under it. As DeleteTask
 * does for deletes, the engine writes a renamed copy beside the archive (Archive.rename), asking
 * the new name of each entry through onQueryNameInArchive, and the copy is then moved over the
 * archive. The result is 1 when done, 0 on failure (code in defaultCode) and 2 when cancelled.
 */
public class CompressItemTask extends BackgroundTask implements ArchiveOptions {

	private Node[] sources;
	private String newName;

	private TransferProgress progress;
	private List fileList;
	private List newPaths;
	private String tempDir;

	private ExplorerArchive engine;
	private String archivePath;

	public CompressItemTask(long requestCode, ProgressListener controller, ExtendedActionHandler handler, ExplorerArchive archive, String newName) {
		super(requestCode, controller, handler, null);

		engine = archive;
		// configure(this) makes this task the engine's callback target, so the on* methods below
		// answer the engine during renameEntries.
		if(engine == null) {
			engine = new ExplorerArchive();
		}
		engine.configure(this);

		this.newName = newName;
		progress = new TransferProgress();
		fileList = new ArrayList();
		newPaths = new ArrayList();
	}

	/**
	 * Only the first source is renamed.
	 */
	public void setSources(Node... sources) {
		this.sources = sources;
	}

	@Override
	public void run()
	{
		// Stays 0 on every failure path; the reason goes into defaultCode before submitResult.
		int resultCode = 0;

		postAdded(null);

		FileInfo source = (FileInfo)sources[0];
		archivePath = source.getArchivePath();

		if(FileUtils.isWritableOnLegacyExtSd(archivePath))
		{
			defaultCode = 100664064;
			submitResult((long) resultCode);
			return;
		}

		// For "/sdcard/x/a.zip" this is the temp folder name joined under "/sdcard/x". The path is
		// stored under the "temp" preference before any work starts.
		tempDir = FormatUtil.joinPath(FormatUtil.getParentPath(archivePath, File.separatorChar), FormatUtil.getTempFolderName(), File.separatorChar);
		PreferenceManager.getDefaultSharedPreferences(ALZipAndroid.getAppContext()).edit().putString("temp", tempDir).commit();

		// An engine handed in by the caller may already be open, so the archive is opened only
		// when it is not.
		if(engine.isOpen() == false)
		{
			int openCode = engine.openByPath(archivePath);
			if(ResultCodes.isError(openCode))
			{
				defaultCode = openCode;
				submitResult((long) resultCode);
				return;
			}
		}

		if(engine.isSpanned())
		{
			defaultCode = 100663808;
			submitResult((long) resultCode);
			return;
		}

		TreeNode rootItem = (TreeNode)progress.getRoot();
		rootItem.setSource(source);
		rootItem.setTarget(new FileItem(new File(archivePath)));

		// Every entry under the old path gets the new path in its place, e.g. renaming "d" to "e"
		// turns "d/f.txt" into "e/f.txt".
		FileUtils.collectItemIdsRecursive(source, fileList);
		// Sorting fixes the order, and newPaths is filled in the same order, so newPaths.get(i) is
		// the new path of fileList.get(i).
		Collections.sort(fileList);

		String oldPath = source.getRelativePath();
		// Keeps the parent prefix and swaps the last segment. For "a/d" renamed to "e", the prefix
		// is "a/", so the result is "a/e". For a top-level "d", lastIndexOf gives -1, the prefix
		// is empty and the result is "e". Entry "a/d/f.txt" then becomes "a/e" + "/f.txt".
		String newPath = oldPath.substring(0, oldPath.lastIndexOf('/') + 1) + newName;
		for(int i = 0; i < fileList.size(); i++)
		{
			String entryPath = engine.getFileInfo2(((Integer)fileList.get(i)).intValue(), source.getTag()).getRelativePath();
			newPaths.add(newPath + entryPath.substring(oldPath.length()));
		}

		progress.addFolders(fileList.size());
		postDone(progress);
		updateNotification("", 100, 0);

		ArchiveCallback safCallback = null;
		// Used only when tempDir needs the Storage Access Framework to be written; it is closed as
		// soon as the rename returns.
		if(FileUtils.canWriteViaSaf(tempDir))
		{
			safCallback = new FileStreamCallback();
		}

		int renameCode = engine.renameEntries(tempDir, fileList, safCallback);

		if(safCallback != null)
		{
			safCallback.close();
		}

		// Closed before the move, so the archive file is no longer held open while it is replaced.
		engine.closeArchive();

		if(ResultCodes.isSuccess(renameCode))
		{
			// If the move fails, the result stays 0 and defaultCode is left unchanged.
			if(FileOps.moveFile(new File(tempDir), new File(archivePath)))
			{
				resultCode = 1;
			}
		}
		else if(renameCode == 3840)
		{
			// 3840 is the value the callbacks return once the task is cancelled, so it means
			// cancelled, not failed.
			resultCode = 2;
		}
		else
		{
			defaultCode = renameCode;
		}

		postChange(progress, rootItem);
		submitResult((long) resultCode);
	}

	@Override
	protected void finishTask(Long aResult)
	{
		super.finishTask(aResult);
		release();
	}

	@Override
	public void onTaskDone(Long aResult)
	{
		super.onTaskDone(aResult);
		release();
	}

	/**
	 * Closes the engine and removes any temp output that is left.
	 */
	private void release()
	{
		engine.close2();
		engine = null;

		if(tempDir != null && FileUtil.fileExists(tempDir))
		{
			// After a successful move, tempDir is normally gone; this removes output left by a
			// failure or a cancel.
			FileUtil.deleteFile(tempDir);
		}
	}

	/**
	 * Index is the position in the renamed entry list; its new path goes into the engine's string.
	 */
	@Override
	public int onQueryNameInArchive(int index, long pstrNameInArchive)
	{
		if(isCancelled())
		{
			return 3840;
		}
		// An index past the prepared names gets 0 and no name is set.
		if(index >= newPaths.size())
		{
			return 0;
		}
		Archive.setString(pstrNameInArchive, (String)newPaths.get(index));
		return 1;
	}

	@Override
	public int onNotifyProgress(int index, int taskType, long processed, long total, boolean discard)
	{
		if(isCancelled())
		{
			return 3840;
		}
		if(taskType == 0 && discard == false)
		{
			// The count is replaced and an update posted only when the engine reports a new
			// processed value, so repeated equal reports post nothing.
			if(progress.getProcessedBytes() != processed)
			{
				progress.resetProcessedBytes();
				progress.addProcessedBytes(processed);
				postUpdate(progress, (TreeNode)progress.getRoot());
			}
			progress.setTotalSize(total);
		}
		return 1;
	}

	@Override
	public int onQueryPassword(int activityId, int queryCount, long pstrPassword)
	{
		// No password is supplied; the collision and file-name callbacks below all answer 1.
		return 0;
	}

	@Override
	public int onFileNameCollision(String sourceName, long pstrDestName)
	{
		return 1;
	}

	@Override
	public int onNameInArchiveCollision(String sourceName, long pstrDestName)
	{
		return 1;
	}

	@Override
	public int onQueryFileName(int activityId, long pstrFileName, long nSrcPath)
	{
		return 1;
	}

	@Override
	public int onNotifyActivityStart(int activityId, int activityType, boolean discard)
	{
		return 1;
	}

	@Override
	public int onNotifyActivityFinish(int activityId, int activityType, int errorCode, boolean discard)
	{
		return 1;
	}

	@Override
	public int onQueryNextArchiveFileName(int activityId, String pstrNextPathname, long nNextSrcPath)
	{
		return 0;
	}
}
