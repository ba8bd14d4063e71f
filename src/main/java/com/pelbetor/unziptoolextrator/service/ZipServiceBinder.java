/*
 * Binder handed to clients of ALZipService that exposes the service's job operations as plain
 * method calls. Each start method forwards its arguments to one service method and returns the
 * ItemHolder that method produces. The binder keeps no state besides the service reference, so job
 * tracking, threading and cancellation all live in the service. The service method each one
 * reaches is noted at each method, and callers should rely on that target.
 */
package com.pelbetor.unziptoolextrator.service;

import android.os.Binder;

import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.dorvira.example.callback.PathPairCallback;
import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

import java.util.List;

public class ZipServiceBinder extends Binder {
    /**
     * Every call is delegated to this service; it is set once at construction and never replaced.
     */
    final ALZipService service;

    public ZipServiceBinder(ALZipService service) {
        this.service = service;
    }

    public ItemHolder startArchiveJob(long jobId, ProgressListener progressListener, List<Node> items, String targetPath, ExtendedActionHandler onCollisionHandleListener, ItemActionListener cancelListener, boolean deleteAfterArchive, PathPairCallback pathPairCallback) {
        // Forwards to copyFiles2 in the same argument order; deleteAfterArchive and the path-pair
        // callback pass through unchanged.
        return service.copyFiles2(jobId, progressListener, items, targetPath, onCollisionHandleListener, cancelListener, deleteAfterArchive, pathPairCallback);
    }

    public ItemHolder startExtractJob(long jobId, ProgressListener progressListener, ExtendedActionHandler onCollisionHandleListener, ItemActionListener cancelListener, List<Node> items, String targetPath, String password, String compressionType, int compressionLevel, String outputPath) {
        // Forwards to compressFiles2; password, compressionType, compressionLevel and outputPath
        // go through as given, with no check on the level here.
        return service.compressFiles2(jobId, progressListener, onCollisionHandleListener, cancelListener, items, targetPath, password, compressionType, compressionLevel, outputPath);
    }

    public ItemHolder startCompressJob(long jobId, ProgressListener progressListener, List<Node> items, String targetPath, ExtendedActionHandler onCollisionHandleListener, ItemActionListener cancelListener, PathPairCallback pathPairCallback) {
        // Forwards to moveFiles with the argument order unchanged.
        return service.moveFiles(jobId, progressListener, items, targetPath, onCollisionHandleListener, cancelListener, pathPairCallback);
    }

    public ItemHolder startListJob(long jobId, ProgressListener progressListener, List<Node> items, ExtendedActionHandler cancelListener) {
        // Forwards to deleteFiles; the ExtendedActionHandler called cancelListener goes last,
        // where the service takes it.
        return service.deleteFiles(jobId, progressListener, items, cancelListener);
    }

    public ItemHolder startTestJob(long jobId, ProgressListener progressListener, ExtendedActionHandler cancelListener, List<Node> items) {
        // Forwards to compressSelection; here the handler comes before the item list.
        return service.compressSelection(jobId, progressListener, cancelListener, items);
    }

    public ItemHolder startPasswordJob(long jobId, ProgressListener progressListener, ExtendedActionHandler cancelListener, Node item, String targetPath) {
        // Forwards a single Node, not a list, to compressItem together with the target path.
        return service.compressItem(jobId, progressListener, cancelListener, item, targetPath);
    }

    public ItemHolder startMultiJob(long jobId, ProgressListener progressListener, ExtendedActionHandler onCollisionHandleListener, List<Node> files, List<Node> folders, ItemActionListener cancelListener, List<Node> filesToDecompress, List<Node> foldersToDecompress, String zippath, String targetPath, PathPairCallback pathPairCallback) {
        // Forwards to decompressFiles in the same order: the files and folders lists, the cancel
        // listener, the lists to decompress, then the zip path and target path.
        return service.decompressFiles(jobId, progressListener, onCollisionHandleListener, files, folders, cancelListener, filesToDecompress, foldersToDecompress, zippath, targetPath, pathPairCallback);
    }

    public ItemHolder startFileJob(long jobId, ProgressListener progressListener, ExtendedActionHandler onCollisionHandleListener, List<Node> listOperations, FileInfo fileInfo, ItemActionListener cancelListener, boolean query) {
        // Forwards to compressFileInfo; the query flag passes through unchanged.
        return service.compressFileInfo(jobId, progressListener, onCollisionHandleListener, listOperations, fileInfo, cancelListener, query);
    }

    public void setTargetPaths(String[] paths) {
        // Hands the path array to the service's startTask.
        service.startTask(paths);
    }

    public void cancelAll() {
        // Delegates to finishWork on the service.
        service.finishWork();
    }

    public boolean isBusy() {
        // True while the service's hasAliveThread reports a live worker thread.
        return service.hasAliveThread();
    }
}
