/*
 * A long-lived Android service that runs one file operation at a time (move, delete, copy or
 * extract, compress, decompress, add to archive) on its own thread, plus any number of
 * file-cleanup threads. Each operation method holds a partial wake lock, builds notification
 * titles and labels from resources, hands the selected Nodes and this service to a BackgroundTask
 * subclass, records it as the current operation and starts it. The task is returned as an
 * ItemHolder so the caller can follow it. The wake lock is released only through finishWork.
 * Clients reach the service through the ZipServiceBinder returned from onBind.
 */
package com.pelbetor.unziptoolextrator.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.add.AddAsyncTask;
import com.pelbetor.unziptoolextrator.add.CompressAsyncTask;
import com.pelbetor.unziptoolextrator.add.CompressItemTask;
import com.pelbetor.unziptoolextrator.add.DecompressTask;
import com.pelbetor.unziptoolextrator.add.DeleteTask;
import com.pelbetor.unziptoolextrator.add.FileCleanupTask;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.callback.PathPairCallback;
import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.task.BackgroundTask;
import com.dorvira.example.task.ExtractTask;
import com.dorvira.example.task.FileMoveTask;
import com.dorvira.example.task.ZipListTask;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AlZip Service
 *
 */
public class ALZipService extends Service {
	
	/**
	 * Looked up in onCreate. Each task receives it to post its progress notification.
	 */
	private NotificationManager notificationManager;
	/**
	 * Opens MainActivity when a progress notification is tapped.
	 */
	private PendingIntent contentIntent;	
	
	/**
	 * Cleanup threads started by startTask. Slots of finished threads are reused, and
	 * hasAliveThread scans this list.
	 */
	private List threads;

	/**
	 * The thread and task of the most recently started operation. Every operation method
	 * overwrites both together, so worker is non-null whenever operation is non-null. An earlier
	 * task keeps running, but onTaskRemoved can no longer reach it.
	 */
	private Thread worker;
	private BackgroundTask operation;
	
	/**
	 * A partial wake lock keeps the CPU running while the screen is off, for the length of an
	 * operation.
	 */
	private PowerManager.WakeLock wakelock = null;

	@Override
	public void onCreate() {
		Logger.info("ALZipService", "Service Create");
		super.onCreate();

		initWakeLock(this);
		
		Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any pending intent left from an earlier service instance.
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
		// new one.
		contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Removes notification 1004 in case it was left showing when a previous service
			// instance ended.
			notificationManager.cancel(1004);
		}
	}
	
	private void initWakeLock(Context context) {
	    PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
	    
	    wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getClass().getName());
	    // Without reference counting, one release frees the lock no matter how many operations
	    // acquired it. Repeated acquires therefore do not pile up.
	    wakelock.setReferenceCounted(false);
	}
	
	private void acquireWakeLock() {
		if (wakelock != null) {
			wakelock.acquire();
		}
	}
	
	private void releaseWakeLock() {
		if (wakelock != null) {
			wakelock.release();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("ALZipService", "Service StartCommand");
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service if it is killed. The intent is
		// ignored, because all work arrives through the binder.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Logger.info("ALZipService", "onTaskRemoved");
		
		// When the app's task is swiped away, only the current operation is asked to stop, and
		// only if its thread has not finished. The app is then told the task finished. Cleanup
		// threads are left running.
		if (operation != null && worker.getState() != Thread.State.TERMINATED) {
			Logger.info("ALZipService", "remove task " + worker);
			operation.requestStop();
			ALZipAndroid.getInstance().onTaskFinished();
		}
		
		super.onTaskRemoved(rootIntent);
	}

	public ItemHolder moveFiles(long userId, ProgressListener progressListener, List selectedFiles, String destination, ExtendedActionHandler refreshHandler, ItemActionListener listener, PathPairCallback pathPairCallback) {
		// Acquired before the thread starts so the device cannot sleep between the start and the
		// first unit of work.
		acquireWakeLock();
		
		String title = String.format(getString(R.string.dialog_operation_title_template), getString(R.string.menu_move));
		String sTitle = getString(R.string.explorer_move);
		FileMoveTask fileMoveTask = new FileMoveTask(userId, progressListener, refreshHandler, listener, destination);		
		fileMoveTask.setListener(pathPairCallback);
		// The list must hold only Node instances, or the array conversion throws
		// ArrayStoreException.
		fileMoveTask.setSources((Node[])selectedFiles.toArray(new Node[0]));
		fileMoveTask.showNotification(notificationManager, this, contentIntent, this.getPackageName(), title, "", sTitle, R.drawable.ic_notify_move_small, R.drawable.ic_notify_move);
		
		String overwrite = getString(R.string.dialog_duplicate_title);
		// The duplicate-file title fills both overwrite labels. The two password labels stay empty
		// because a move prompts for no password.
		fileMoveTask.setLabels(overwrite, overwrite, "", "");
		// Gives the task a reference back to this service.
		fileMoveTask.setService(this);
		
		operation = fileMoveTask;

		worker = new Thread(fileMoveTask);
		// Runs on a plain new thread. The caller gets the task back at once and watches progress
		// through the listener it passed in.
		worker.start();

		return fileMoveTask;
	}

	/**
	 * Deletion runs as a ZipListTask, built from the given listener and refresh handler only.
	 */
	public ItemHolder deleteFiles(long userId, ProgressListener progressListener, List selectedFiles, ExtendedActionHandler refreshHandler) {
		acquireWakeLock();
		
		String title = getString(R.string.dialog_delete_title);
		String sTitle = getString(R.string.explorer_delete);
		
		ZipListTask zipListTask = new ZipListTask(userId, progressListener, refreshHandler);
		zipListTask.setSources((Node[])selectedFiles.toArray(new Node[0]));
		zipListTask.showNotification(notificationManager, this, contentIntent, this.getPackageName(), title, "", sTitle, R.drawable.ic_notify_delete_small, R.drawable.ic_notify_delete);
		zipListTask.setService(this);
		
		operation = zipListTask;

		worker = new Thread(zipListTask);
		worker.start();

		return zipListTask;
	}
	
	public ItemHolder copyFiles2(long userId, ProgressListener progressListener, List selectedFiles, String destination, ExtendedActionHandler refreshHandler, ItemActionListener listener, boolean move, PathPairCallback resultListener) {
		Logger.info("ALZipService", "Service call copyFiles().");
		acquireWakeLock();

		String title = String.format(getString(R.string.dialog_operation_title_template), getString(R.string.menu_copy));
		String sTitle = getString(R.string.explorer_copy);
		int mLargeIcon = R.drawable.ic_notify_copy;
		int mSmallIcon = R.drawable.ic_notify_copy_small;
		// With move set, the title, icons and short title switch from copy to move. For example,
		// move=true shows the move icon and the move label, while the ExtractTask itself gets the
		// same flag.
		if (move) {
			title = String.format(getString(R.string.dialog_operation_title_template), getString(R.string.menu_move));
			mLargeIcon = R.drawable.ic_notify_move;
			mSmallIcon = R.drawable.ic_notify_move_small;
			sTitle = getString(R.string.explorer_move);
		}
		
		ExtractTask backgroundTask = new ExtractTask(userId, progressListener, refreshHandler, listener, destination, move);
		backgroundTask.setListener(resultListener);
		backgroundTask.setSources((Node[])selectedFiles.toArray(new Node[0]));
		backgroundTask.showNotification(notificationManager, this, contentIntent, this.getPackageName(), title, "", sTitle, mSmallIcon, mLargeIcon);
		
		String overwrite = getString(R.string.dialog_duplicate_title);
		backgroundTask.setLabels(overwrite, overwrite, "", "");
		backgroundTask.setService(this);
		
		operation = backgroundTask;
		
		worker = new Thread(backgroundTask);
		worker.start();
		
		return backgroundTask;
		
	}
	
	public ItemHolder compressFiles2(long userId, ProgressListener progressListener, ExtendedActionHandler refreshHandler, ItemActionListener listener,  
			List selectedFiles, String arcName, String destPath, String password, int zipMethod, String rootPath) {
		Logger.info("ALZipService", "Service call compressFiles().");
		acquireWakeLock();

		String title = String.format(getString(R.string.dialog_operation_title_template), getString(R.string.explorer_compress));
		String sTitle = getString(R.string.explorer_compress);
		
		// The archive name, destination, password, method and root path are all passed to the task
		// unchanged.
		CompressAsyncTask zipAsyncTask = new CompressAsyncTask(userId, progressListener, refreshHandler, listener, arcName, destPath, password, zipMethod, rootPath);
		zipAsyncTask.setSources((Node[])selectedFiles.toArray(new Node[0]));
		zipAsyncTask.showNotification(notificationManager, this, contentIntent, this.getPackageName(), title, "", sTitle, R.drawable.ic_notify_compress_small, R.drawable.ic_notify_compress);

		zipAsyncTask.setService(this);
		
		operation = zipAsyncTask;
		
		worker = new Thread(zipAsyncTask);
		worker.start();
		
		return zipAsyncTask;
		
	}
	
	/**
	 * Shows compress titles and icons, but the work itself is a DeleteTask over the selection.
	 */
	public ItemHolder compressSelection(long userId, ProgressListener progressListener, ExtendedActionHandler refreshHandler, List selectedFiles) {
		
		acquireWakeLock();

		String title = String.format(getString(R.string.dialog_operation_title_template), getString(R.string.explorer_compress));
		String sTitle = getString(R.string.explorer_compress);
		
		DeleteTask deleteTask = new DeleteTask(userId, progressListener, refreshHandler, null);
		deleteTask.setSources((Node[])selectedFiles.toArray(new Node[0]));
		deleteTask.showNotification(notificationManager, this, contentIntent, this.getPackageName(), title, "", sTitle, R.drawable.ic_notify_compress_small, R.drawable.ic_notify_compress);
		deleteTask.setService(this);
		
		operation = deleteTask;
		
		worker = new Thread(deleteTask);
		worker.start();
		
		return deleteTask;
		
	}
	
	public ItemHolder compressItem(long userId, ProgressListener progressListener, ExtendedActionHandler refreshHandler, Node selectedFile, String zipFilePath) {
		
		acquireWakeLock();

		String title = String.format(getString(R.string.dialog_operation_title_template), getString(R.string.explorer_compress));
		String sTitle = getString(R.string.explorer_compress);
		
		CompressItemTask CompressItemTask = new CompressItemTask(userId, progressListener, refreshHandler, null, zipFilePath);
		// Exactly one source Node is passed, and the archive path goes to the task's constructor.
		CompressItemTask.setSources(new Node[] { selectedFile } );
		CompressItemTask.showNotification(notificationManager, this, contentIntent, this.getPackageName(), title, "", sTitle, R.drawable.ic_notify_compress_small, R.drawable.ic_notify_compress);
		CompressItemTask.setService(this);
		
		operation = CompressItemTask;
		
		worker = new Thread(CompressItemTask);
		worker.start();
		
		return CompressItemTask;
		
	}
	
	public ItemHolder decompressFiles(long userId, ProgressListener progressListener, ExtendedActionHandler refreshHandler, List selectedFiles, List encList, ItemActionListener listener, List folderList, List fileList, String destPath, String password, PathPairCallback callback) {
		acquireWakeLock();
		
		String title = getString(R.string.dialog_decompress_progressing);
		String sTitle = getString(R.string.explorer_decompress);

		// The caller supplies the encrypted-entry list and the folder and file lists, which go to
		// the task as they are.
		DecompressTask decompressTask = new DecompressTask(userId, progressListener, refreshHandler, listener, null, encList, folderList, fileList, destPath, password);		
		decompressTask.setListener(callback);
		decompressTask.setSources((Node[])selectedFiles.toArray(new Node[0]));
		decompressTask.showNotification(notificationManager, this, contentIntent, this.getPackageName(), title, "", sTitle, R.drawable.ic_notify_decompress_small, R.drawable.ic_notify_decompress);
		
		String message = getString(R.string.dialog_decompress_enter_password);
		String overwrite = getString(R.string.dialog_duplicate_title);
		// The password prompt fills both password labels, because extracting an archive may ask
		// for a password.
		decompressTask.setLabels(overwrite, overwrite, message, message);
		decompressTask.setService(this);
		
		operation = decompressTask;

		worker = new Thread(decompressTask);
		worker.start();

		return decompressTask;
	}
	
	public ItemHolder compressFileInfo(long userId, ProgressListener progressListener, ExtendedActionHandler refreshHandler, List selectedFiles, FileInfo fileInfo, ItemActionListener listener, boolean deleteSourceFiles) {
		
		acquireWakeLock();

		String title = String.format(getString(R.string.dialog_operation_title_template), getString(R.string.explorer_compress));
		String sTitle = getString(R.string.explorer_compress);
		
		// When deleteSourceFiles is true, the task is also told to delete the sources.
		AddAsyncTask addAsyncTask = new AddAsyncTask(userId, progressListener, refreshHandler, listener, null, fileInfo, deleteSourceFiles);
		addAsyncTask.setSources((Node[]) selectedFiles.toArray(new Node[0]));
		addAsyncTask.showNotification(notificationManager, this, contentIntent, this.getPackageName(), title, "", sTitle, R.drawable.ic_notify_compress_small, R.drawable.ic_notify_compress);		
		
		String overwrite = getString(R.string.dialog_duplicate_title);
		addAsyncTask.setLabels(overwrite, overwrite, "", "");
		addAsyncTask.setService(this);
		
		operation = addAsyncTask;
		
		worker = new Thread(addAsyncTask);
		worker.start();
		
		return addAsyncTask;
		
	}
	
	/**
	 * Cleanup threads do not acquire the wake lock and are not tracked as the current operation,
	 * so onTaskRemoved never stops them.
	 */
	public void startTask(String[] files) {
		FileCleanupTask fileCleanupTask = new FileCleanupTask(files);
		
	    if (threads == null) {
	        // The list is created lazily, so hasAliveThread must treat null as "no threads".
	        threads = new ArrayList();
	    }
	    
	    Thread fileDeletionThread = new Thread(fileCleanupTask);
	    
	    if(!threads.isEmpty())
	    {
	        boolean added = false;
	        
	        // reuse the slot of a finished thread if there is one
	        for (int i = 0; i < threads.size(); i++) {
	            Thread currentThread = (Thread)threads.get(i);
	            
	            if (currentThread != null && currentThread.getState() == Thread.State.TERMINATED) {
	                threads.set(i, fileDeletionThread);
	                added = true;
	                break;
	            }
	        }
	        
	        if (!added) {
	            threads.add(fileDeletionThread);
	        }   
	    }
	    else
	        threads.add(fileDeletionThread);
	    
	    fileDeletionThread.start();
	}
	
	/**
	 * Releases the single non-counted wake lock, even if another operation is still running.
	 */
	public void finishWork() {
		releaseWakeLock();
	}
	
	@Override
    public IBinder onBind(Intent arg0) {
		
		Logger.info("ALZipService", "Service bind");
		
		// A new binder wrapping this service is returned for every bind.
		ZipServiceBinder serviceBinder = new ZipServiceBinder(this);	

        return serviceBinder;
    }

    @Override
    public void onRebind(Intent intent) {
	    Logger.info("ALZipService", "Service Rebind");
    	super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	Logger.info("ALZipService", "Service is unbinded");
    	return super.onUnbind(intent);
    }

	public boolean hasAliveThread() {
		// True as soon as any cleanup thread is not yet TERMINATED. Null entries and finished
		// threads are skipped.
		if (threads == null || threads.size() <= 0) {
			return false;
		}

		for (Iterator iter = threads.iterator(); iter.hasNext();) {
			Thread element = (Thread)iter.next();
			
			if (element == null || element.getState() == Thread.State.TERMINATED) {
				continue;
			} else {
				Logger.info("ALZipService", "alive thread."+ element);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		Logger.info("ALZipService", "start Destroying");
		
    	if (notificationManager != null) {
    	    // Clears notification 1004 as the service goes away, just as onCreate does.
    	    notificationManager.cancel(1004);
    	}

		super.onDestroy();
	}
	
}
