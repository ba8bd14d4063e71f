/*
 * Removes selected entries from an archive: the engine writes a copy without them to a temporary
 * path beside the archive, and that copy is then moved over the original. Before that, run()
 * checks that there are sources, that FileUtils.isWritableOnLegacyExtSd does not flag the archive
 * path, that the parent folder exists or can be made, that the archive opens and is not spanned,
 * and that the selection is neither empty nor every entry. A failed check submits 0 at once.
 * During the delete, onNotifyProgress updates the shared progress and notification, while the
 * other engine queries get fixed answers. finishTask and onTaskDone close the engine and remove
 * the temporary path.
 */
package com.pelbetor.unziptoolextrator.add;

import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.core.FileStreamCallback;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.task.BackgroundTask;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.mystic.ArchiveCallback;
import com.dorvira.mystic.ArchiveOptions;
import com.dorvira.mystic.ResultCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeleteTask extends BackgroundTask implements ArchiveOptions {
	
	
	private Node[] sources;

	private TransferProgress progress;
	private List fileList;
	private String tempDir;

	private TreeNode rootItem;
	private TreeNode currentItem;

	private ExplorerArchive engine;
	private String archivePath;
	
	
	public DeleteTask(long requestCode, ProgressListener controller, ExtendedActionHandler handler, ExplorerArchive archive) {
		super(requestCode, controller, handler, null);

		engine = archive;
		// Unlike the extraction task, this task closes the engine when it finishes even if the
		// caller supplied it.
		if(engine == null) {
			engine = new ExplorerArchive();
		}
		engine.configure(this);
			
		progress = new TransferProgress();
		fileList = new ArrayList();
	}

	/**
	 * Sets the source files to be deleted.
	 * @param sources Array of source files
	 */
	public void setSources(Node... sources) {
		this.sources = sources;
	}
	
	
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	
	}
	
	@Override
	public void run() 
	{
		int resultCode = 0;
		// An empty selection ends with 0 and leaves defaultCode unchanged.
		if(sources.length == 0) 
		{
				submitResult((long) resultCode);
				return;
		}
		
		postAdded(null);

		int openCode;
		// The first source's archive path is used for the whole delete.
		FileInfo source = (FileInfo)sources[0];

		archivePath = source.getArchivePath();
			
		// 최신 보안정책으로 쓰기 불가능한 확장SD상의 Archive는 오류처리한다.
		if(FileUtils.isWritableOnLegacyExtSd(archivePath))  
		{
				defaultCode = 100664064;
				submitResult((long) resultCode);
				return;
		}

			
		// The temporary path lies in the archive's folder: for "/sd/a/x.zip" it is "/sd/a" joined
		// with the name from getTempFolderName.
		tempDir = FormatUtil.getParentPath(archivePath, File.separatorChar);
		
		File file = new File(tempDir);
		if(file.exists() == false) 
		{
			if(file.mkdirs() == false) 
			{
				submitResult((long) resultCode);
				return;
			}
		}

		tempDir = FormatUtil.joinPath(tempDir, FormatUtil.getTempFolderName(), File.separatorChar);

		// The temporary path is saved under the "temp" key with commit(), which writes
		// synchronously.
		PreferenceManager.getDefaultSharedPreferences(ALZipAndroid.getAppContext()).edit().putString("temp", tempDir).commit();
		
		
		if(engine.isOpen() == false) 
		{
			openCode = engine.openByPath(archivePath);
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

		// The root node carries the first source and targets the archive file; postChange reports
		// it when the task ends.
		rootItem = (TreeNode)progress.getRoot();
		rootItem.setSource(source);
		rootItem.setTarget(new FileItem(new File(archivePath)));
			
		for(int i=0; i < sources.length; i++) 
		{
			// Each selected source adds its entry ids, recursively, to fileList.
			FileUtils.collectItemIdsRecursive((FileInfo) sources[i], fileList);
		}

		if(fileList.size() == 0) 
		{
			submitResult((long) resultCode);
			return;
		}

		// Deleting every entry is not attempted; the task ends with 0.
		if(fileList.size() == engine.countFiles()) 
		{
			submitResult((long) resultCode);
			return;
		}
		
		
		progress.addFolders(fileList.size());
		// The ids are sorted ascending before they are passed to deleteEntries.
		Collections.sort(fileList);
			
		
		postDone(progress);
		updateNotification("", 100, 0);

		ArchiveCallback safCallback = null;
			
		if(FileUtils.canWriteViaSaf(tempDir)) 
		{
			safCallback = new FileStreamCallback();
		}
		
		openCode = engine.deleteEntries(tempDir, fileList, safCallback);
		
		if(safCallback != null) 
		{
			// FileStreamCallback 인경우, 스트림 타입 close 처리 필요
			safCallback.close();
		}
		
		// The archive is closed before the new copy is moved over it.
		engine.closeArchive();
			
		// The result is 1 only when the engine succeeds and the move also works. 3840, the
		// callbacks' cancel code, gives 2; any other engine code becomes defaultCode.
		if(ResultCodes.isSuccess(openCode)) 
		{
			File fromFile = new File(tempDir);
			File toFile = new File(archivePath);

			boolean ret = FileOps.moveFile(fromFile, toFile);
			if(ret) 
			{
				resultCode = 1;
			}
			else 
			{				
				Logger.write("DeleteAsyncTask", "Fail to renameTo");
			}												
		} 
		else if(openCode == 3840) 
		{
			resultCode = 2;
		} 
		else 
		{
			defaultCode = openCode;	
		}

		postChange(progress, rootItem);
		submitResult((long) resultCode);
	}

	@Override
	protected void finishTask(Long aResult) 
	{
		super.finishTask(aResult);
	
		engine.close2();
		engine = null;
		
		// Removes whatever is left at the temporary path, such as the copy after a failed move.
		if(FileUtil.fileExists(tempDir)) 
		{
			FileUtil.deleteFile(tempDir);
		}
	}
	
	@Override
	public void onTaskDone(Long aResult) 
	{
		super.onTaskDone(aResult);

		engine.close2();
		engine = null;
		
		if(FileUtil.fileExists(tempDir)) 
		{
			FileUtil.deleteFile(tempDir);
		}
	}

	
	/**
	 * Returns 3840 once cancelled, which stops the engine. Type 0 syncs the byte counters; type 1
	 * updates the entry's size and the notification.
	 */
	public int onNotifyProgress(int index, int taskType, long currentPad, long processedSize, boolean discard) 
	{

		if(isCancelled()) 
		{
			return 3840;
		}

		if(discard) 
		{
			return 1;
		}

		if(taskType == 0)  
		{
			if(progress.getProcessedBytes() != currentPad)  
			{
				progress.resetProcessedBytes();
				progress.addProcessedBytes(currentPad);
					
				postUpdate(progress, rootItem);
			}
			progress.setTotalSize(processedSize);
		} 
		else if(taskType == 1)  
		{
			try {
				// If the index is out of range, the previous currentItem is kept.
				currentItem = (TreeNode)rootItem.getChild(index);
				currentItem.setSize(processedSize);
			} catch(IndexOutOfBoundsException e) {}
				
			long currentTime = SystemClock.elapsedRealtime();
			// The notification and postFailure fire when the rounded percentage changes, or after
			// 3 seconds without a change.
			int percentage = Math.round((float)progress.getProcessedBytes() / (float)progress.getTotalSize() * 100);
 
			if(extraFlags != percentage)  
			{
				updateNotification(String.valueOf(percentage) + "%", 100, percentage);
				postFailure(progress, currentItem);
					
				elapsedTime = currentTime;
				extraFlags = percentage;
			}
			else if((currentTime - elapsedTime) > 3000L) 
			{
				elapsedTime = currentTime;
				postFailure(progress, currentItem);
			}
		} 
		
		return 1;
	}

	
	/**
	 * Always answers 0 to a password query.
	 */
	public int onQueryPassword(int activityId, int queryCount, long pstrPassword) 
	{
		return 0;
	}

	@Override
	public void onResult(Bundle data) 
	{
		super.onResult(data);
	}
	
	@Override
	public int onFileNameCollision(String sourceName, long pstrDestName) 
	{
		return 1;
	}

	@Override
	public int onQueryFileName(int activityId, long pstrFileName, long nSrcPath) 
	{
		Logger.write("DeleteAsyncTask", "onQueryFileName (" + activityId + ") : name - " + pstrFileName);
		return 1;
	}


	@Override
	public int onQueryNameInArchive(int activityIdx, long pstrNameInArchive) 
	{
		Logger.write("DeleteAsyncTask", "onQueryNameInArchive (" + activityIdx + ") : nameInArchive - " + pstrNameInArchive);
		return 1;
	}
	
	
	@Override
	public int onNameInArchiveCollision(String sourceName, long pstrDestName) 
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
	public int onQueryNextArchiveFileName(int activityId, String pstrNextPathname, long nNextSrcPath) {
		return 0;
	}
}
