/*
 * Builds an archive on a background task from the items given to setSources, reporting progress
 * and asking the user how to handle duplicate names. run first walks every selected item into one
 * flat list of TreeNode entries under rootItem. It labels each entry with its path relative to a
 * prefix, drops folders that have children, then passes the entry count to the ExplorerArchive
 * engine. The engine calls back into this object, registered in the constructor, for each entry's
 * path, name in the archive, progress and name collisions, and the answers come from fileList by
 * index. The archive is written to a temporary path and moved to sourcePath on success, and
 * finishTask and onTaskDone close the engine and delete that path.
 */
package com.pelbetor.unziptoolextrator.add;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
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
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;
import com.dorvira.mystic.Archive;
import com.dorvira.mystic.ArchiveOptions;
import com.dorvira.mystic.ResultCodes;
import com.dorvira.mystic.ArchiveCallback;

import java.io.File;

/**
 * Callbacks answer 1 to go on and 3840 once the task is cancelled; run maps 3840 from the engine
 * to result 2.
 */
public class CompressAsyncTask extends BackgroundTask implements ArchiveOptions {
    private ExplorerArchive engine = new ExplorerArchive();
    /**
     * Holds counters, total size and processed bytes for the whole job; its root node serves as
     * fileList.
     */
    private TransferProgress rootItem;
    /**
     * Entry the engine is working on, set by onQueryNameInArchive and by per-entry progress; the
     * collision handlers read it, so they need one of those to have run first.
     */
    private TreeNode currentItem;
    private TreeNode fileList;
    /**
     * optionType and applyToAll are written by readOptions and read in resolveDuplicate after
     * postAndWait returns; volatile makes a write from another thread visible there.
     */
    private volatile int optionType;
    private volatile boolean applyToAll;
    private Node[] selectedItems;
    private String sourcePath;
    /**
     * Starts as the parent folder of sourcePath and is replaced in run by a temporary path inside
     * it, which the cleanup methods delete.
     */
    private String tempPath;
    private String outputPath;
    private String password;
    private String workDir;
    private int compressLevel;

    public CompressAsyncTask(long authToken, ProgressListener listener, ExtendedActionHandler actionHandler, ItemActionListener itemActionListener, String src, String password, String dst, int level, String workdir) {
        super(authToken, listener, actionHandler, itemActionListener);

        engine.configure(this);
        sourcePath = src;
        this.password = password;
        outputPath = dst;
        compressLevel = level;
        workDir = workdir;

        // An empty workDir is replaced by ExplorerArchive.defaultEncoding(); a null one would
        // throw here.
        if (workDir.isEmpty()) {
            workDir = ExplorerArchive.defaultEncoding();
        }

        rootItem = new TransferProgress();
        tempPath = FormatUtil.getParentPath(sourcePath, File.separatorChar);
    }

    /**
     * Must be called before run, which reads selectedItems without a null check.
     */
    public void setSources(Node... items) {
        selectedItems = items;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Appends item to the flat fileList and, for a folder, recurses depth-first over its children,
     * so a folder always precedes its contents. Every entry raises the folder counter and each
     * file raises the pending counter; it returns 2 when cancelled and 1 otherwise, and results of
     * nested calls are ignored.
     */
    private int collectItems(TreeNode item, int parentPosition, int prefixLength) {
        if (isCancelled()) {
            return 2;
        }

        FileItem fileItem = (FileItem) item.getSource();
        fileList.addChild(item);
        int position = fileList.getChildCount() - 1;

        // Only a folder's first child receives the folder's position, because position becomes -1
        // after the first recursion; that child flags the folder 3, so folders with contents are
        // later dropped while empty folders stay as entries.
        if (parentPosition >= 0) {
            Section ti = fileList.getChild(parentPosition);

            if (item != null) {
                ((TreeNode) ti).setFlags(3);
            }
        }

        if (fileItem.isFolder()) {
            File[] files = new File(fileItem.getPath()).listFiles();

            if (files != null) {
                for (File file : files) {
                    TreeNode itemModel = new TreeNode(file, null);
                    // The label is the absolute path minus its first prefixLength characters,
                    // giving the name relative to the selection's base folder.
                    itemModel.setLabel(file.getAbsolutePath().substring(prefixLength));

                    collectItems(itemModel, position, prefixLength);

                    position = -1;
                }
            }
        } else {
            rootItem.incrementPending();
        }

        rootItem.incrementFolders();
        return 1;
    }

    @Override
    public void run() {
        ArchiveCallback cb = null;
        int operationResult = 1;

        postAdded(null);

        fileList = (TreeNode) rootItem.getRoot();
        fileList.setTarget(new FileItem(new File(sourcePath)));

        boolean appendMode = false;

        // appendMode applies when the only selection is a folder with at least one child: its
        // contents are named relative to the folder itself, and the folder's own entry is removed
        // below.
        if (selectedItems.length == 1 && ((FileItem) selectedItems[0]).isFolder()) {
            File[] files = new File(selectedItems[0].getPath()).listFiles();

            if (files != null && files.length > 0) {
                appendMode = true;
            }
        }

        for (int i = 0; i < selectedItems.length; i++) {
            TreeNode item = new TreeNode(selectedItems[i], null);
            int prefixLength;

            if (appendMode) {
                prefixLength = FormatUtil.appendSeparator(selectedItems[i].getPath(), File.separatorChar).length();
            } else {
                // Otherwise names are relative to each item's parent: if the parent comes back as
                // /sdcard/docs, prefixLength is 13 and /sdcard/docs/sub/b.txt is labelled
                // sub/b.txt.
                String parentPath = FormatUtil.getParentPath(selectedItems[i].getPath(), File.separatorChar);
                prefixLength = (parentPath + File.separatorChar).length();
                item.setLabel(selectedItems[i].getPath().substring(prefixLength));
            }

            int result = collectItems(item, -1, prefixLength);

            // A failed or cancelled walk ends the task before anything is written.
            if (result == 0 || result == 2) {
                submitResult(Long.valueOf(result));
                return;
            }
        }

        // In appendMode the selected folder is child 0, so removing it leaves only its contents;
        // both counters on rootItem are lowered with it.
        if (appendMode) {
            Section ti = fileList.getChild(0);
            fileList.removeChild(ti);
            rootItem.decrementPending();
            rootItem.decrementFolders();
        }

        postDone(rootItem);

        int encryptOption = 0;

        // Any non-empty password turns on option 1 for createArchive2, and onQueryPassword
        // supplies the text.
        if (!password.isEmpty()) {
            encryptOption = 1;
        }

        tempPath = FormatUtil.joinPath(tempPath, FormatUtil.getTempFolderName(), File.separatorChar);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ALZipAndroid.getAppContext());
        // commit writes synchronously, so the temporary path is stored in preferences before the
        // archive is built.
        sp.edit().putString("temp", tempPath).commit();

        // Entries flagged 3 are dropped. The index only advances when nothing is removed, because
        // a removal shifts later entries down.
        for (int i = 0; i < fileList.getChildCount();) {
            TreeNode ti = (TreeNode) fileList.getChild(i);

            // Flag 3 comes from collectItems and marks folders that have children, so only files
            // and empty folders remain, and the folder counter drops with each removal.
            if (ti.getFlags() == 3) {
                fileList.removeChild(ti);
                rootItem.decrementFolders();
            } else {
                i++;
            }
        }

        updateNotification("", 100, 0);

        // The engine gets a FileStreamCallback only when FileUtils.canWriteViaSaf accepts
        // tempPath, and null otherwise.
        if (FileUtils.canWriteViaSaf(tempPath)) {
            cb = new FileStreamCallback();
        }

        // The engine calls back for entries 0 to getChildCount()-1 by index, so fileList must not
        // change while this runs.
        int returnCode = engine.createArchive2(tempPath, outputPath, fileList.getChildCount(), encryptOption, 0, compressLevel, workDir, cb);

        if (ResultCodes.isSuccess(returnCode)) {
            // A failed move counts as failure even though the engine succeeded, and the engine's
            // code is kept in defaultCode.
            if (!FileOps.moveFile(new File(tempPath), new File(sourcePath))) {
                defaultCode = returnCode;
                operationResult = 0;
            }
        } else if (returnCode == 3840) {
            operationResult = 2;
        } else {
            defaultCode = returnCode;
            operationResult = 0;
        }

        if (cb != null) {
            cb.close();
        }

        engine.closeArchive();
        postChange(rootItem, fileList);
        submitResult(Long.valueOf(operationResult));
    }

    /**
     * Closes the engine and deletes tempPath if it still exists, after the base handling.
     */
    @Override
    protected void finishTask(Long result) {
        super.finishTask(result);
        engine.close2();

        if (FileUtil.fileExists(tempPath)) {
            FileUtil.deleteFile(tempPath);
        }
    }

    /**
     * Repeats the cleanup of finishTask; the exists check skips the delete when the path is
     * already gone.
     */
    @Override
    public void onTaskDone(Long result) {
        Logger.log("CompressAsyncTask", "onCancelled start");
        super.onTaskDone(result);
        engine.close2();

        if (FileUtil.fileExists(tempPath)) {
            FileUtil.deleteFile(tempPath);
        }
        Logger.log("CompressAsyncTask", "onCancelled end");
    }

    /**
     * Missing keys give optionType 2, which resolveDuplicate answers with 1 and no new name, and
     * applyToAll false; the key is read as appy_all.
     */
    private void readOptions(Bundle bundle) {
        optionType = bundle.getInt("option_type", 2);
        applyToAll = bundle.getBoolean("appy_all", false);
    }

    /**
     * type 0 reports bytes for the whole job and type 1 reports one entry by index; a failure
     * report is answered with 1 so the engine continues.
     */
    public int onNotifyProgress(int index, int type, long processed, long total, boolean hasFailed) {
        if (isCancelled()) {
            return 3840;
        }

        if (hasFailed) {
            return 1;
        }

        if (type == 0) {
            // Processed bytes are replaced rather than added to, and an update is posted only when
            // the count has changed.
            if (rootItem.getProcessedBytes() != processed) {
                rootItem.resetProcessedBytes();
                rootItem.addProcessedBytes(processed);
                postUpdate(rootItem, fileList);
            }

            rootItem.setTotalSize(total);
        } else if (type == 1) {
            try {
                // An index past the end is ignored and currentItem keeps the previous entry.
                currentItem = (TreeNode) fileList.getChild(index);
                currentItem.setSize(total);
            } catch (IndexOutOfBoundsException ignored) {
            }

            long timeRequest = SystemClock.elapsedRealtime();
            long totalSize = rootItem.getTotalSize();
            long processedBytes = rootItem.getProcessedBytes();
            // Rounded percentage of bytes, e.g. 512 of 2048 gives 25; with total 0 the float
            // division yields NaN, rounding to 0, or Infinity, rounding to Integer.MAX_VALUE.
            int progress = Math.round(((float) processedBytes) / totalSize * 100);

            // extraFlags keeps the last percentage shown and elapsedTime the last post time, so
            // the notification changes only with the percentage, and otherwise the status is
            // re-posted at most every 3000 ms.
            if (extraFlags != progress) {
                updateNotification(String.valueOf(progress) + "%", 100, progress);
                postFailure(rootItem, currentItem);
                elapsedTime = timeRequest;
                extraFlags = progress;
            } else if (timeRequest - elapsedTime > 3000) {
                elapsedTime = timeRequest;
                postFailure(rootItem, currentItem);
            }
        }

        return 1;
    }

    public int onQueryPassword(int type, int size, long password) {
        if (isCancelled()) {
            return 3840;
        }

        // The password is written through Archive.setString to the location in the long argument;
        // an empty password leaves it untouched and still returns 1.
        if (!this.password.isEmpty()) {
            Archive.setString(password, this.password);
        }
        return 1;
    }

    @Override
    public void onResult(Bundle bundle) {
        // Only query_type 1 is read here, carrying the collision choice; every bundle is then
        // passed to the base class.
        switch (bundle.getInt("query_type")) {
            case 1:
                readOptions(bundle);
                break;
        }
        super.onResult(bundle);
    }

    @Override
    public int onFileNameCollision(String path, long flags) {
        Logger.log("CompressAsyncTask", "onFileNameCollision: name - " + path);
        return 1;
    }

    @Override
    public int onNameInArchiveCollision(String nameInArchive, long flags) {
        Logger.log("CompressAsyncTask", "onNameInArchiveCollision: name - " + nameInArchive);

        // Folder entries never prompt; the check uses currentItem as set by onQueryNameInArchive.
        if (((FileItem) currentItem.getSource()).isFolder()) {
            return 1;
        }

        return resolveDuplicate(nameInArchive, flags);
    }

    /**
     * synchronized allows one prompt at a time, and with applyToAll set the stored optionType is
     * reused without asking. Option 4 flags the entry 3 and returns 257, and 3 writes
     * engine.getUniqueName through the encoding argument and returns 1. Option 2 returns 1
     * unchanged, 5 flags the entry 2 and returns 3840 like a cancel, and any other value returns
     * 1.
     */
    public synchronized int resolveDuplicate(String path, long encoding) {
        Logger.log("CompressAsyncTask", "onQueryDuplicate : " + path);

        // With no listener nobody can answer, so the name is kept.
        if (getListener() == null) {
            return 1;
        }

        if (!applyToAll) {
            long totalSize = rootItem.getTotalSize();
            long processedBytes = rootItem.getProcessedBytes();
            int progress = Math.round(((float) processedBytes) / totalSize * 100);
            buildNotification(label, description, String.valueOf(progress) + "%", 100, progress);

            String suggestiveName = engine.getUniqueName(path);
            // The entry carries the clashing name as label and the suggested name as hint for the
            // prompt.
            currentItem.setLabel(path);
            currentItem.setHint(suggestiveName);

            // Ask the user how to resolve the collision and wait for the answer
            postAndWait(1, rootItem, currentItem);
        }

        if (optionType == 4) {
            currentItem.setHint("");
            currentItem.setFlags(3);
            return 257;
        } else if (optionType == 3) {
            long totalSize = rootItem.getTotalSize();
            long processedBytes = rootItem.getProcessedBytes();
            int progress = Math.round(((float) processedBytes) / totalSize * 100);
            updateNotification(String.valueOf(progress) + "%", 100, progress);

            Archive.setString(encoding, engine.getUniqueName(path));
        } else if (optionType == 2) {
            long totalSize = rootItem.getTotalSize();
            long processedBytes = rootItem.getProcessedBytes();
            int progress = Math.round(((float) processedBytes) / totalSize * 100);
            updateNotification(String.valueOf(progress) + "%", 100, progress);

            currentItem.setHint("");
            return 1;
        } else if (optionType == 5) {
            currentItem.setHint("");
            currentItem.setFlags(2);
            return 3840;
        }

        return 1;
    }

    public int onQueryFileName(int index, long fileName, long encoding) {
        Logger.log("CompressAsyncTask", "onQueryFileName (" + index + ") : name - " + fileName);

        if (isCancelled()) {
            return 3840;
        }

        // An index past the list answers 0; otherwise the entry's source path on disk goes to the
        // engine.
        if (index >= fileList.getChildCount()) {
            return 0;
        }

        String path = fileList.getChild(index).getSource().getPath();
        Archive.setString(fileName, path);
        Logger.log("CompressAsyncTask", "onQueryFileName (" + index + ") : name - " + path);
        return 1;
    }

    public int onQueryNameInArchive(int index, long nameInArchive) {
        Logger.log("CompressAsyncTask", "onQueryNameInArchive (" + index + ") : nameInArchive - " + nameInArchive);
        int returnCode;

        if (isCancelled()) {
            return 3840;
        }

        if (index >= fileList.getChildCount()) {
            return 0;
        }

        // Set here so the collision handlers work on this entry.
        currentItem = (TreeNode) fileList.getChild(index);
        returnCode = 0;

        try {
            // The name in the archive is the relative label set during the walk.
            String name = ((TreeNode) fileList.getChild(index)).getLabel();
            Archive.setString(nameInArchive, name);
            Logger.log("CompressAsyncTask", "onQueryNameInArchive (" + index + ") : nameInArchive - " + name);
            returnCode = 1;
        } catch (IndexOutOfBoundsException ignored) {
        }
        return returnCode;
    }

    public int onQueryNextArchiveFileName(int index, String encoding, long nextArchiveFileName) {
        // No next archive file name is ever supplied.
        return 0;
    }

    @Override
    public int onNotifyActivityStart(int index, int kind, boolean elemental) {
        // Start and finish notices are acknowledged with 1 and otherwise ignored.
        return 1;
    }

    @Override
    public int onNotifyActivityFinish(int currentIndex, int totalCount, int returnCode, boolean elemental) {
        return 1;
    }
}
