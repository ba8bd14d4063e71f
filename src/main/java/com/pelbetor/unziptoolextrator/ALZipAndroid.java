package com.pelbetor.unziptoolextrator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import com.dorvira.example.callback.PathPairCallback;
import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.image.FileImageLoader;
import com.pelbetor.unziptoolextrator.service.ALZipService;
import com.pelbetor.unziptoolextrator.service.ZipServiceBinder;

import java.util.List;

/**
 * The Application singleton. It is the client of ALZipService: the create/start task methods
 * hand each operation to the bound ZipServiceBinder and return null while no service is bound.
 */
public class ALZipAndroid extends Application {
	private static ALZipAndroid instance;

	ZipServiceBinder serviceBinder;
	private ALZipServiceConnection serviceConnection;

	public static ALZipAndroid getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new FileImageLoader(this)).build());
	}

	/**
	 * Starts ALZipService and binds it; the binder arrives in ALZipServiceConnection. Does
	 * nothing while a binding is held, so a new presenter calls it to bind again after the
	 * binding was released (the explorer releases it when its screen goes away, e.g. on
	 * recreation).
	 */
	public void prepare() {
		if (serviceConnection == null) {
			Intent intent = new Intent(this, ALZipService.class);
			startService(intent);
			serviceConnection = new ALZipServiceConnection(this);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Drops the binding. The started service keeps running the tasks it has.
	 */
	public void release() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
			serviceBinder = null;
		}
	}

	/**
	 * Called by a presenter whenever one of its tasks ends: the service's wake lock is released.
	 */
	public void onTaskFinished() {
		if (serviceBinder != null) {
			serviceBinder.cancelAll();
		}
	}

	/**
	 * Files and folders that were deleted or moved away: the media scanner drops them from the
	 * media store.
	 */
	public void notifyPathsRemoved(String[] paths) {
		MediaScannerConnection.scanFile(this, paths, null, null);
	}

	public ItemHolder createCopyTask(long id, ProgressListener presenter, List nodes, String targetPath, ExtendedActionHandler handler, ItemActionListener listener, boolean move, PathPairCallback callback) {
		if (serviceBinder == null) {
			return null;
		}
		return serviceBinder.startArchiveJob(id, presenter, nodes, targetPath, handler, listener, move, callback);
	}

	public ItemHolder createMoveTask(long id, ProgressListener presenter, List nodes, String targetPath, ExtendedActionHandler handler, ItemActionListener listener, PathPairCallback callback) {
		if (serviceBinder == null) {
			return null;
		}
		return serviceBinder.startCompressJob(id, presenter, nodes, targetPath, handler, listener, callback);
	}

	public ItemHolder createDeleteTask(long id, ProgressListener presenter, List nodes, ExtendedActionHandler handler) {
		if (serviceBinder == null) {
			return null;
		}
		return serviceBinder.startListJob(id, presenter, nodes, handler);
	}

	public ItemHolder startCompress(long id, ProgressListener presenter, ExtendedActionHandler handler, ItemActionListener listener, List items, String targetPath, String targetName, String password, int level, String method) {
		if (serviceBinder == null) {
			return null;
		}
		return serviceBinder.startExtractJob(id, presenter, handler, listener, items, targetPath, targetName, password, level, method);
	}

	public ItemHolder startDecompress(long id, ProgressListener presenter, List items, List encList, ExtendedActionHandler handler, ItemActionListener listener, List folders, List files, String targetPath, String password, PathPairCallback callback) {
		if (serviceBinder == null) {
			return null;
		}
		return serviceBinder.startMultiJob(id, presenter, handler, items, encList, listener, folders, files, targetPath, password, callback);
	}

	public ItemHolder startDelete(long id, ProgressListener presenter, ExtendedActionHandler handler, List items) {
		if (serviceBinder == null) {
			return null;
		}
		return serviceBinder.startTestJob(id, presenter, handler, items);
	}

	public ItemHolder startRename(long id, ProgressListener presenter, Node node, String name, ExtendedActionHandler handler) {
		if (serviceBinder == null) {
			return null;
		}
		return serviceBinder.startPasswordJob(id, presenter, handler, node, name);
	}

	public ItemHolder startTransfer(long id, ProgressListener presenter, List items, FileInfo target, ExtendedActionHandler handler, ItemActionListener listener, boolean copy) {
		if (serviceBinder == null) {
			return null;
		}
		return serviceBinder.startFileJob(id, presenter, handler, items, target, listener, copy);
	}
}
