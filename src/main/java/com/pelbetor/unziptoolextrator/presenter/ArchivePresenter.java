/*
 * Treats archive files as browsable folders and starts every archive operation as a background
 * task. Each public operation takes an id from taskIdCounter, builds a task locally or through
 * ALZipAndroid.getInstance(), and registers it with startTask under a FileOperation type. It
 * returns 0 when nothing was started and -1 when the factory returned no task. The open archive
 * handle is held in archiveTask and is closed by release(), which runs from clearCache().
 * resolveItem walks the inherited node tree from rootItem one path segment at a time, and can
 * create missing nodes; openArchive, startListing and getNewCompressedFileList2 all look up nodes
 * through it.
 */
package com.pelbetor.unziptoolextrator.presenter;

import android.annotation.SuppressLint;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.FileOperation;
import com.dorvira.example.data.SortType;
import com.dorvira.example.search.FilePresenter;
import com.dorvira.example.search.TaskListenerWrapper;
import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The class adds one archive handle, archiveTask, to the node tree, task registry and search state
 * it inherits from FilePresenter.
 */
@SuppressLint("DefaultLocale")
public class ArchivePresenter extends FilePresenter {

    @Override
    protected FileItem newFileItem(File file) {
        FileItem item;
        // Only a regular file with an extractable name becomes an archive node: "data.zip" as a
        // file yields a FileInfo flagged as an archive, whose path2 is its own path, while a
        // directory called "x.zip" falls through to the plain FileItem.
        if (!file.isDirectory() && FormatUtil.isExtractableFile(file.getName())) {
            FileInfo info = new FileInfo(file.getPath(), file.lastModified(), file.length(), false, file.isHidden());
            item = info;
            info.setPath2(file.getPath());
            info.setArchive(true);
        } else {
            item = super.newFileItem(file);
        }
        return item;
    }

    /**
     * Set through setCallback. release() only closes it and sets it to null when no
     * GETLIST_IN_ARCHIVE task is registered.
     */
    ExplorerArchive archiveTask;

    @Override
    public void onInit() {
        // Initialising goes through clearCache, so any archive left open from a previous session
        // is released as well.
        clearCache();
    }

    @Override
    public void clearCache() {
        super.clearCache();
        // The inherited cache is cleared first and the archive handle is released after it, so
        // every clearCache call also tries to close the open archive.
        release();
    }

    public void release() {
        if (archiveTask != null) {
            // A zero id from findTaskId means no archive listing is registered; while a listing is
            // running, the archive stays open so that the task can keep reading it.
            if (findTaskId(FileOperation.GETLIST_IN_ARCHIVE) == 0) {
                // The archive is closed before close2 runs, and the field is set to null
                // afterwards, so a later release call does nothing until setCallback stores a new
                // handle.
                archiveTask.closeArchive();
                archiveTask.close2();
                archiveTask = null;
            }
            // Thumbnails are only cleared when an archive handle exists; with archiveTask null
            // this method does nothing at all.
            if (ThumbnailExtractor.getInstance() != null) {
                ThumbnailExtractor.getInstance().clearAll();
            }
        }
    }

    public void setCallback(ExplorerArchive unzipCallback) {
        archiveTask = unzipCallback;
    }


    @Override
    public long searchFiles(String search_path, String fileKey, ExtendedActionHandler itemOperation) {
        long taskId = 0;
        // With an empty key nothing starts, no state changes and 0 is returned; a null key throws
        // from isEmpty.
        if (!fileKey.isEmpty()) {
            // Only one search runs at a time: a running one is cancelled before the new one
            // starts, through the archive-aware cancelSearch below.
            if (searching) {
                cancelSearch();
            }
            searching = true;
            // currentItem is set to the node for the search root, created through newFileItem, so
            // an archive root becomes a FileInfo.
            currentItem = newFileItem(new File(search_path));
            taskId = taskIdCounter.getAndIncrement();
            // The handler is wrapped in TaskListenerWrapper for the task. searchArchive, by
            // contrast, passes its handler in directly.
            SearchTask searchTask = new SearchTask(this, taskId, this, new TaskListenerWrapper(this, itemOperation), fileKey);
            searchTask.execute(new String[]{search_path});
            startTask(taskId, searchTask, FileOperation.SEARCH);
        }
        return taskId;
    }

    @Override
    public boolean isSearching() {
        // The flag alone is not trusted: it only counts while a SEARCH or SEARCH_IN_ARCHIVE task
        // is still registered, so a finished task whose flag was never reset reads as not
        // searching.
        return searching && (isTypeRunning(FileOperation.SEARCH) || isTypeRunning(FileOperation.SEARCH_IN_ARCHIVE));
    }

    @Override
    public void cancelTask(long taskId) {
        super.cancelTask(taskId);
    }

    @Override
    public void onProgress(long taskId) {
        super.onProgress(taskId);
    }

    /**
     * Works like searchFiles but searches inside one archive. currentItem becomes a new FileInfo
     * built from fileArchive, and the task receives the archive's path.
     */
    public long searchArchive(FileInfo fileArchive, String fileKey, ActionHandler itemOperation) {
        long taskId = 0;
        if (!fileKey.isEmpty()) {
            if (searching) {
                cancelSearch();
            }
            searching = true;
            currentItem = new FileInfo(fileArchive, false);
            taskId = taskIdCounter.getAndIncrement();
            SearchInArchiveTask searchTask = new SearchInArchiveTask(this, taskId, this, itemOperation, fileKey);
            searchTask.execute(new String[]{fileArchive.getPath()});
            startTask(taskId, searchTask, FileOperation.SEARCH_IN_ARCHIVE);
        }
        return taskId;
    }

    /**
     * Returns 0 for a null or empty list and -1 when startDelete returns no task. The id from the
     * counter is used up in both the -1 and the success cases.
     */
    public long deleteEntries(List<FileInfo> toDeleteList, ExtendedActionHandler itemOperation) {
        long taskId = 0;
        if (toDeleteList != null && !toDeleteList.isEmpty()) {
            // Pending thumbnail work is dropped before entries are deleted from the archive.
            ThumbnailExtractor.getInstance().clearQueue();
            taskId = taskIdCounter.getAndIncrement();
            ItemHolder task = ALZipAndroid.getInstance().startDelete(taskId, this, itemOperation, toDeleteList);
            if (task == null) {
                taskId = -1;
            } else {
                startTask(taskId, task, FileOperation.DELETE_IN_ARCHIVE);
            }
        }
        return taskId;
    }

    /**
     * Follows the same pattern as deleteEntries: 0 for a null node, -1 when startRename returns no
     * task, otherwise the registered id under RENAME_IN_ARCHIVE.
     */
    public long renameEntry(Node node, String str, ExtendedActionHandler itemOperation) {
        long taskId = 0;
        if (node != null) {
            ThumbnailExtractor.getInstance().clearQueue();
            taskId = this.taskIdCounter.getAndIncrement();
            ItemHolder task = ALZipAndroid.getInstance().startRename(taskId, this, node, str, itemOperation);
            if (task == null) {
                taskId = -1;
            } else {
                startTask(taskId, task, FileOperation.RENAME_IN_ARCHIVE);
            }
        }
        return taskId;
    }

    /**
     * Unlike extract and the transfer methods, compress leaves thumbnail extraction alone. It
     * returns 0 for an empty list, -1 on no task, and otherwise logs the start.
     */
    public long compress(List<String> toZipList, String targetPath, ExtendedActionHandler actionHandler, ItemActionListener listener, String targetName, String password, int compressLevel, String zMethodType) {
        long taskId = 0;
        if (toZipList != null && !toZipList.isEmpty()) {
            taskId = taskIdCounter.getAndIncrement();
            ItemHolder task = ALZipAndroid.getInstance().startCompress(taskId, this, actionHandler, listener, toZipList, targetPath, targetName, password, compressLevel, zMethodType);
            if (task == null) {
                taskId = -1;
            } else {
                startTask(taskId, task, FileOperation.COMPRESS);
                Logger.log("Presenter", "compress(" + taskId + ") start");
            }
        }
        return taskId;
    }

    public long decompress(List<Node> toUnzipList, List<String> unused, ExtendedActionHandler actionHandler, ItemActionListener listener, List<String> participantFiles, String targetPath, String password) {
        // All arguments are forwarded with extract_files set to null, and this method's password
        // argument goes into extract's last parameter.
        return extract(toUnzipList, unused, actionHandler, listener, participantFiles, null, targetPath, password);

    }

    public long extract(List<Node> toUnzipList, List<String> unused, ExtendedActionHandler actionHandler, ItemActionListener listener, List<String> participantFiles, List<String> extract_files, String targetPath, String encoding) {
        long taskId = 0;
        if (toUnzipList != null && !toUnzipList.isEmpty()) {
            if (ThumbnailExtractor.getInstance() != null) {
                // Running thumbnail extraction is cancelled before decompression starts.
                ThumbnailExtractor.getInstance().cancel();
            }
            taskId = taskIdCounter.getAndIncrement();
            ItemHolder task = null;
            // The inherited callback field is handed to the decompress task together with the
            // caller's handlers.
            task = ALZipAndroid.getInstance().startDecompress(taskId, this, toUnzipList, unused, actionHandler, listener, participantFiles, extract_files, targetPath, encoding, callback);

            if (task == null) {
                taskId = -1;
            } else {
                startTask(taskId, task, FileOperation.DECOMPRESS);
            }
        }
        return taskId;
    }

    @Override
    public long startListing(String containPath, ActionHandler itemOperation) {
        long taskId = 0;
        // A path that is not absolute throws IllegalArgumentException instead of returning an id.
        if (isAbsolutePath(containPath)) {
            String fullPath = FormatUtil.removeTrailingSeparator(containPath, File.separatorChar);
            // The traversable check uses the path with its trailing separator removed, but the
            // task is given containPath exactly as passed.
            if (isTraversable(fullPath)) {
                taskId = this.taskIdCounter.getAndIncrement();
                NavigateTask task = new NavigateTask(this, taskId, this, itemOperation);
                task.execute(new String[]{containPath});
                startTask(taskId, task, FileOperation.BACKGROUP_RECURSIVE_GETLIST);
                Logger.log("Presenter", "getlistRecursive(" + taskId + ") start");
            } else {
                // When the path cannot be traversed, the handler is told about the start and then
                // receives the already-cached node (resolveItem with create false, so it may be
                // null). No task is created and 0 is returned.
                itemOperation.onStart();
                itemOperation.onRename(resolveItem(fullPath, false));
            }
            return taskId;
        }
        throw new IllegalArgumentException("Path(" + containPath + ") is not incorrected.");
    }

    @Override
    public long getList(String containPath, ActionHandler itemOperation) {
        // Getting a normal listing first clears the cache, which also releases any open archive.
        clearCache();
        return super.getList(containPath, itemOperation);
    }

    @Override
    protected void cancelGetList() {
        // An archive listing takes priority: if one is registered, only it is cancelled, and the
        // inherited getlist cancel runs only when none is found.
        long taskId = findTaskId(FileOperation.GETLIST_IN_ARCHIVE);
        if (taskId > 0) {
            cancelTask(taskId);
            Logger.log("Presenter", "getCompressedFileList(" + taskId + ") is working, so cancel");
        } else {
            super.cancelGetList();
        }
    }

    @Override
    protected void cancelSearch() {
        // Search cancelling follows the same rule: a registered SEARCH_IN_ARCHIVE task is
        // cancelled, and otherwise the inherited search cancel runs.
        long taskId = findTaskId(FileOperation.SEARCH_IN_ARCHIVE);
        if (taskId > 0) {
            cancelTask(taskId);
        } else {
            super.cancelSearch();
        }
    }

    public long openArchive(String compressedFilePath, ActionHandler actionHandler, String encoding_type, boolean canOpenRar, String password) {
        String encoding = encoding_type;

        // An empty encoding is replaced by ExplorerArchive's default; a null one throws from
        // isEmpty.
        if (encoding_type.isEmpty()) {
            encoding = ExplorerArchive.defaultEncoding();
        }

        // Any running listing or search is stopped before the archive is opened, and the searching
        // flag is cleared here as well.
        cancelGetList();
        if (this.searching) {
            cancelSearch();
            this.searching = false;
        }
        String fullPath = FormatUtil.removeTrailingSeparator(compressedFilePath, File.separatorChar);
        // The node is created if missing, so fileItem is only null when resolveItem cannot build
        // one.
        FileItem fileItem = resolveItem(fullPath, true);
        FileInfo fileInfo = null;
        if (fileItem instanceof FileInfo) {
            fileInfo = (FileInfo) fileItem;
            // A .7z node is marked selected, which makes the cached-reuse check below fail, so a
            // .7z path is always listed again by a new task.
            if (fullPath.endsWith(".7z")) {
                fileInfo.setSelected(true);
            }
        } else {
            // A plain FileItem is swapped in its parent for a FileInfo; toFileInfo returns null
            // when the node has no parent.
            fileInfo = toFileInfo(fileItem);
        }
        // A cached FileInfo is reused only when it is not selected and its tag equals the
        // requested encoding. It becomes currentFolder and is delivered through onRename without
        // any task, and 0 is returned.
        if (fileInfo != null && !fileInfo.isSelected() && fileInfo.getTag().equals(encoding)) {
            ThumbnailExtractor.getInstance().setCurrentFile(fileInfo);
            this.currentFolder = fileInfo;
            actionHandler.onRename(fileInfo);
            return 0;
        }
        String existingParentPath = FormatUtil.getExistingParent(compressedFilePath);
        String relativePath = FormatUtil.getRemainingPath(compressedFilePath);
        // When no existing parent is found on disk, the archive path and relative path already
        // stored on the cached FileInfo are used instead.
        if (fileInfo != null && existingParentPath.isEmpty()) {
            existingParentPath = fileInfo.getArchivePath();
            relativePath = fileInfo.getRelativePath();
        }
        return getNewCompressedFileList2(existingParentPath, relativePath, actionHandler, encoding, canOpenRar, password);
    }

    protected long getNewCompressedFileList2(String containPath, String relativePath, ActionHandler actionHandler, String extractEncode, boolean canOpenRar, String password) {

        // Same absolute-path precondition as startListing; anything else throws
        // IllegalArgumentException.
        if (isAbsolutePath(containPath)) {
            // The cache is cleared, and the current archive released, before the node is looked up
            // again without creating it.
            clearCache();
            FileInfo fileItem = (FileInfo) resolveItem(containPath, false);
            // Files of at least 2^31 bytes are checked further. At 2^32 bytes or more, opening is
            // refused outright. Between the two, opening is refused only when isActiveExtension
            // rejects the extension. Each refusal sends a code to onSelect if a handler exists and
            // returns 0 without starting a task.
            if (fileItem.getSize() >= 2147483648L) {
                if (fileItem.getSize() >= 4294967296L) {
                    if (actionHandler != null) {
                        actionHandler.onSelect(100665344);
                    }
                    return 0;
                } else if (!ExplorerArchive.isActiveExtension(fileItem.getExtension())) {
                    if (actionHandler != null) {
                        actionHandler.onSelect(100664832);
                    }
                    return 0;
                }
            }
            // The node is expanded before the task starts. The task receives both the archive's
            // location and the path inside it.
            expandRecursively(fileItem);
            long taskId = this.taskIdCounter.getAndIncrement();
            OpenArchiveTask task = new OpenArchiveTask(this, extractEncode, canOpenRar, password, taskId, this, actionHandler);
            task.execute(new String[]{containPath, relativePath});
            startTask(taskId, task, FileOperation.GETLIST_IN_ARCHIVE);
            Logger.log("Presenter", "getNewCompressedFileList(" + taskId + ") start");
            return taskId;
        }
        throw new IllegalArgumentException("Path(" + containPath + ") is not incorrected.");
    }

    /**
     * Adds nodes to an archive folder. Thumbnail extraction is cancelled first; the call returns
     * -1 when startTransfer gives no task, and otherwise registers the task under ADD_IN_ARCHIVE.
     */
    public long addInArchive(List<Node> toAddList, FileInfo modifyFileFolder, ExtendedActionHandler actionHandler, ItemActionListener listener) {
        if (ThumbnailExtractor.getInstance() != null)
            ThumbnailExtractor.getInstance().cancel();
        long taskId = this.taskIdCounter.getAndIncrement();
        // The final true is the same flag copyInArchive passes; moveInArchive passes false. Add
        // and copy differ only in the FileOperation type they register.
        ItemHolder itemHolder = ALZipAndroid.getInstance().startTransfer(taskId, this, toAddList, modifyFileFolder, actionHandler, listener, true);
        if (itemHolder == null) {
            taskId = -1;
        } else {
            startTask(taskId, itemHolder, FileOperation.ADD_IN_ARCHIVE);
        }
        return taskId;
    }

    public long moveInArchive(List<Node> toMoveList, FileInfo modifyFileFolder, ExtendedActionHandler actionHandler, ItemActionListener listener) {
        if (ThumbnailExtractor.getInstance() != null)
            ThumbnailExtractor.getInstance().cancel();
        long taskId = taskIdCounter.getAndIncrement();
        // Passing false is the only thing that separates a move from an add or a copy in the
        // transfer call.
        ItemHolder task = ALZipAndroid.getInstance().startTransfer(taskId, this, toMoveList, modifyFileFolder, actionHandler, listener, false);
        if (task == null) {
            taskId = -1;
        } else {
            startTask(taskId, task, FileOperation.MOVE_IN_ARCHIVE);
        }
        return taskId;
    }

    public long copyInArchive(List<Node> toCopyList, FileInfo modifyFileFolder, ExtendedActionHandler actionHandler, ItemActionListener listener) {
        if (ThumbnailExtractor.getInstance() != null)
            ThumbnailExtractor.getInstance().cancel();
        long taskId = taskIdCounter.getAndIncrement();
        ItemHolder task = ALZipAndroid.getInstance().startTransfer(taskId, this, toCopyList, modifyFileFolder, actionHandler, listener, true);
        if (task == null) {
            taskId = -1;
        } else {
            startTask(taskId, task, FileOperation.COPY_IN_ARCHIVE);
        }
        return taskId;
    }

    @Override
    public Node getRootItem() {
        return super.getRootItem();
    }

    @Override
    public String getCurrentPath() {
        return super.getCurrentPath();
    }

    @Override
    public void sortBy(SortType sort, boolean asc) {
        super.sortBy(sort, asc);
    }

    // gets a file item and convert to a file info
    public FileInfo toFileInfo(FileItem fileItem) {
        // The old node is removed from its parent by name, and a FileInfo built from the same
        // path, flagged as an archive and with path2 equal to its path, is added in its place.
        // With no parent, nothing changes and null is returned.
        if (fileItem == null) return null;
        FileInfo fileInfo = null;
        String name = fileItem.getName();
        String path = fileItem.getPath();
        FileItem parentItem = (FileItem) fileItem.getParent();

        if (parentItem != null) {
            parentItem.removeChild(name);
            File file = new File(path);
            fileInfo = new FileInfo(file);
            fileInfo.setPath2(fileInfo.getPath());
            fileInfo.setArchive(true);
            parentItem.addChild(fileInfo);
        }

        return fileInfo;
    }


    /**
     * Walks the tree from rootItem by path segment. For example, "/sdcard/a.zip/dir" is split into
     * ["sdcard", "a.zip", "dir"], giving a levelLimit of 3. At each level, children other than
     * upper-folder entries are matched on the last name in their path, and the walk descends into
     * the match. If nothing matches and create is false, null is returned; with create true, the
     * missing tail is built as new nodes.
     */
    @Override
    public FileItem resolveItem(String containPath, boolean create) {
        // Only an exact string match with the root path returns the root directly; any other path
        // is walked.
        if (containPath.compareTo(this.rootItem.getPath()) == 0) {
            return this.rootItem;
        }
        FileItem resolvedItem = null;
        String fullPath = FormatUtil.removeTrailingSeparator(containPath, File.separatorChar);
        FileItem parentItem = this.rootItem;
        ArrayList<String> folders = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(fullPath, File.separator);
        while (st.hasMoreElements()) {
            String e = (String) st.nextElement();
            folders.add(e);
        }
        int levelLimit = folders.size();
        int level = 0;
        boolean isFound = false;

        while (true) {
            int size = parentItem.getChildCount();
            isFound = false;
            int index;

            for (index = 0; index < size; index++) {
                FileItem item = (FileItem) parentItem.getChild(index);
                if (item.isUpperFolder()) {
                    continue;
                }
                // The name comes from splitting the child path on '/', while the requested path is
                // split on File.separator. The comparison is exact and case-sensitive.
                String fileName = FormatUtil.getFileName(item.getPath(), '/', true);

                try {
                    if (fileName.compareTo(folders.get(level)) == 0) {
                        isFound = true;
                        break;
                    }

                } catch (Exception ex) {
                    ex.toString();
                }

            }

            boolean isExceptionFile = false;

            // If no child matches by name, the disk is asked for the file. When it exists under a
            // different absolute path, such as a different letter case, the child with that real
            // name is matched instead.
            if (isFound == false) {
                String existingPath = parentItem.getPath();

                existingPath = FormatUtil.joinPath(existingPath, folders.get(level), File.separatorChar);
                File f = FileUtil.findMatchingFileByPath(existingPath);
                if (f != null && !f.getAbsolutePath().equals(existingPath)) {
                    String fileName = f.getName();
                    for (index = 0; index < size; index++) {
                        FileItem item = (FileItem) parentItem.getChild(index);
                        if (item.isUpperFolder()) {
                            continue;
                        }
                        String itemName = item.getName();
                        try {
                            if (itemName.compareTo(fileName) == 0) {
                                isFound = true;
                                isExceptionFile = true;
                                break;
                            }

                        } catch (Exception ex) {
                        }

                    }
                }
            }
            if (isExceptionFile || isFound) {
                // A match returns at once when the child's full path equals the requested path,
                // ignoring case and any trailing separator. Otherwise the walk descends into that
                // child, and index still points at it after the break.
                if (fullPath.compareToIgnoreCase(FormatUtil.removeTrailingSeparator(parentItem.getChild(index).getPath(), File.separatorChar)) == 0) {
                    resolvedItem = (FileItem) parentItem.getChild(index);
                    return resolvedItem;
                }
                parentItem = (FileItem) parentItem.getChild(index);
                level++;
                if (levelLimit <= level) {
                    break;
                }
            } else {
                break;
            }

        }
        // If every segment matched but the final path comparison never succeeded, level equals
        // levelLimit, so even with create true no nodes are built and null is returned.
        if (resolvedItem != null || !create) {
            return resolvedItem;
        }
        // create the missing path elements below the deepest existing item
        while (level < levelLimit) {
            String folderCache = parentItem.getPath();
            folderCache = FormatUtil.appendSeparator(folderCache, File.separatorChar);
            String element = folders.get(level);
            FileItem child = null;
            String existingPath = folderCache + element;
            // && binds tighter than ||. A FileInfo is created when the segment is an extractable
            // non-directory on disk, or whenever the parent is an archive or lies inside one.
            if (!FileUtil.isDirectory2(existingPath) && FormatUtil.isExtractableFile(element) || parentItem.isArchive() || parentItem.isInArchive()) {
                child = new FileInfo(new File(existingPath));
            } else {
                File f = FileUtil.findMatchingFileByPath(existingPath);
                // When the disk holds the name in a different form, an existing child with that
                // real name is reused rather than added twice. Otherwise a node is built from the
                // real file.
                if (f != null && !f.getAbsolutePath().equals(existingPath)) {
                    String fileName = f.getName();
                    int size = parentItem.getChildCount();
                    for (int i = 0; i < size; i++) {
                        FileItem item = (FileItem) parentItem.getChild(i);
                        if (item.isUpperFolder()) {
                            continue;
                        }
                        String itemName = item.getName();
                        try {
                            if (itemName.compareTo(fileName) == 0) {
                                child = item;
                                break;
                            }
                        } catch (Exception ex) {
                        }

                    }
                    if (child != null) {
                        // an existing child matches the real file name, descend without adding
                        resolvedItem = child;
                        level++;
                        parentItem = resolvedItem;
                        continue;
                    }
                    child = new FileItem(f);
                } else {
                    child = new FileItem(new File(existingPath));
                }
            }
            parentItem.addChild(child);
            // When hidden files are not shown and a hidden child is added, the parent is marked
            // selected.
            if (!showHidden && child.isHidden()) {
                parentItem.setSelected(true);
            }
            resolvedItem = child;
            level++;
            parentItem = resolvedItem;
        }
        return resolvedItem;
    }
}
