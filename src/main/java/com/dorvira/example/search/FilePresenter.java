/*
 * Drives file-browser work for a view. Each operation takes a new id from taskIdCounter, starts a
 * background task or an ItemHolder built by ALZipAndroid, and registers it with startTask under a
 * FileOperation, so findTaskId can find and cancel it later. The searching flag picks the tree the
 * view sees: getRootItem returns currentItem, the search holder, while searching and currentFolder
 * otherwise. sortBy, indexOfName, indexOfPath, renameItem and deleteItem all act on that root. The
 * listing tasks write their results back into currentFolder when they finish.
 */
package com.dorvira.example.search;

import com.media.cache.core.CacheManager;
import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.callback.PathPairCallback;
import com.dorvira.example.control.ItemHolder;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.FileOperation;
import com.dorvira.example.data.SortType;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class FilePresenter extends FileBrowserPresenter {

    /**
     * reset runs in the constructor, so the base state is reset and ALZipAndroid is prepared
     * before any operation starts.
     */
    public FilePresenter() {
        reset();
    }

    /**
     * Handed to the move and copy tasks that ALZipAndroid creates; it stays null until setCallback
     * is called.
     */
    protected PathPairCallback callback;

    public void setCallback(PathPairCallback callback) {
        this.callback = callback;
    }
    @Override
    protected void reset() {

        super.reset();
        // Also binds the process-wide service again if its binding was released.
        ALZipAndroid.getInstance().prepare();
    }

    @Override
    public void onInit() {
    }


    public void clearCache() {
        CacheManager.getInstance().clear();
    }

    /**
     * The children are cleared inside the item's lock, so a block synchronized on the same item
     * never sees the list change mid-block; only then is the reference dropped.
     */
    public void clearCurrentItem() {
        if (currentItem != null) {
            synchronized (currentItem) {
                currentItem.clearChildren();
            }
            currentItem = null;
        }
    }

    /**
     * Needs both the flag and a registered SEARCH task. The flag stays true until
     * clearSearchResult or getList resets it, so this can be false while getRootItem still returns
     * the search holder.
     */
    public boolean isSearching() {
        return searching && isTypeRunning(FileOperation.SEARCH);
    }

    /**
     * Acts only in search mode. It takes the first child whose full path equals name exactly
     * (case-sensitive), marks it selected, and refreshes its folder count and modified time.
     */
    public void selectByName(String name) {
        if (searching && currentItem != null) {
            int size = currentItem.getChildCount();
            for (int i = 0; i < size; ++i) {
                Node child = currentItem.getChild(i);
                if (child.getPath().compareTo(name) == 0) {
                    ((FileItem) child).setSelected(true);
                    ((FileItem) child).refreshFolderCount();
                    ((FileItem) child).refreshModified();
                    break;
                }
            }
        }
    }

    /**
     * A non-positive id from findTaskId is treated as no GETLIST task running.
     */
    protected void cancelGetList() {
        long taskId = findTaskId(FileOperation.GETLIST);
        if (taskId > 0) {
            cancelTask(taskId);
            Logger.log("Presenter", "getlist(" + taskId + ") is working, so cancel");
        }
    }

    protected void cancelSearch() {
        long oldTaskId = findTaskId(FileOperation.SEARCH);
        if (oldTaskId > 0) {
            cancelTask(oldTaskId);
        }
    }

    /**
     * Leaves search mode, so getRootItem returns currentFolder again.
     */
    public void clearSearchResult() {
        cancelSearch();
        searching = false;
    }

    /**
     * An empty token starts nothing and returns 0. Otherwise a running search is cancelled first
     * and currentItem is replaced by a new FileItem for path, so the holder that getRootItem
     * returns belongs to the new search.
     */
    public long searchFiles(String path, String token, ExtendedActionHandler handler) {
        long taskId = 0;
        if (!token.isEmpty()) {
            if (searching) {
                long oldTaskId = findTaskId(FileOperation.SEARCH);
                if (oldTaskId > 0) {
                    cancelTask(oldTaskId);
                }
            }
            searching = true;
            currentItem = newFileItem(new File(path));
            taskId = taskIdCounter.getAndIncrement();
            // this serves as both owner and progress listener; the handler is wrapped in
            // TaskListenerWrapper before the task gets it.
            SearchTask task = new SearchTask(this, taskId, this, new TaskListenerWrapper(this, handler), token);
            task.execute(new String[]{path});
            startTask(taskId, task, FileOperation.SEARCH);
        }
        return taskId;
    }

    /**
     * A relative path returns 0 and does nothing. When isTraversable holds, ListPathTask walks
     * from the root down to the path. Otherwise the cached item is reported at once through
     * onStart and onRename, with no task and a return of 0. Example: "/sdcard/Download/" is
     * trimmed to "/sdcard/Download" for the check and the lookup, but the task receives the
     * untrimmed path.
     */
    @Override
    public long startListing(String path, ActionHandler handler) {
        long taskId = 0;
        if (isAbsolutePath(path)) {
            String walkPath = FormatUtil.removeTrailingSeparator(path, File.separatorChar);
            boolean travsal = isTraversable(walkPath);
            if (travsal) {
                taskId = taskIdCounter.getAndIncrement();
                ListPathTask task = new ListPathTask(this, taskId, this, handler);
                task.execute(new String[]{path});
                startTask(taskId, task, FileOperation.BACKGROUP_RECURSIVE_GETLIST);
                Logger.log("Presenter", "getlistRecursive(" + taskId + ") start");
            } else {
                handler.onStart();
                Node node = resolveItem(walkPath, false);
                handler.onRename(node);
            }
        }
        return taskId;
    }

    /**
     * An item needs relisting when it is missing, is still marked selected, was listed under the
     * other hidden-files setting, or when the file's last-modified time differs from its stored
     * date. The listing tasks use selected to mark a node not yet filled.
     */
    public boolean isInvalidItem(FileItem item) {
        return item == null
                || item.isSelected()
                || item.isShowHidden() != this.showHidden
                || FileUtil.getLastModified(item.getPath()) != item.getDate();
    }

    /**
     * A relative path throws. A running GETLIST task is cancelled and search mode is left before
     * the lookup, so getRootItem returns currentFolder again.
     */
    public long getList(String path, ActionHandler handler) {
        if (!isAbsolutePath(path)) {
            throw new IllegalArgumentException("Path(" + path + ") is not incorrected.");
        }

        cancelGetList();
        if (searching) {
            cancelSearch();
            searching = false;
        }

        long taskId = 0;
        String walkPath = FormatUtil.removeTrailingSeparator(path, File.separatorChar);
        // resolveItem gets true here, while the listing tasks pass false when they apply their
        // results.
        FileItem item = resolveItem(walkPath, true);
        if (isInvalidItem(item)) {
            taskId = taskIdCounter.getAndIncrement();
            ListChildrenTask task = new ListChildrenTask(this, taskId, this, handler);
            // The task lists item.getPath(), not the trimmed walkPath.
            task.execute(new String[]{item.getPath()});
            startTask(taskId, task, FileOperation.GETLIST);
            Logger.log("Presenter", "getlist(" + taskId + ") start");
        } else {
            // A cached item that is still current becomes currentFolder at once. The handler gets
            // onStart then onRename synchronously, and 0 is returned because no task was started.
            handler.onStart();
            currentFolder = item;
            handler.onRename(currentFolder);
        }

        return taskId;
    }



    @Override
    public void onProgress(long taskId) {
        super.onProgress(taskId);
    }


    public long deleteFiles(List nodes, ExtendedActionHandler handler) {
        long id = taskIdCounter.getAndIncrement();

        ItemHolder task = ALZipAndroid.getInstance().createDeleteTask(id, this, nodes, handler);

        // When ALZipAndroid returns no task, the id becomes -1, but the counter value is still
        // used up.
        if (task == null) id = -1;
        else {
            startTask(id, task, FileOperation.DELETE);
            Logger.log("Presenter", "deletefile(" + id + ") start");
        }
        return id;
    }

    public long moveFiles(List nodes, String rootPath, ExtendedActionHandler handler, ItemActionListener actionListener) {

        long id = 0;
        // A null or empty list returns 0 without taking an id.
        if (nodes == null || nodes.isEmpty()) {
            return id;
        }

        id = taskIdCounter.getAndIncrement();
        // The parent of the first node stands for the source storage; for example
        // "/sdcard/a/x.txt" gives "/sdcard/a".
        String path = FormatUtil.getParentPath(((Node) nodes.get(0)).getPath(), File.separatorChar);
        // A real move is chosen only when source and destination are on the same storage and
        // neither needs SAF. Otherwise a copy task is built with true where copyFiles passes
        // false, which the log calls delete after copy. Both cases register under MOVE.
        if (FileUtil.isSameStorage(path, rootPath) && !FileUtils.canWriteViaSaf(path)
                && !FileUtils.canWriteViaSaf(rootPath)) {
            ItemHolder task = ALZipAndroid.getInstance().createMoveTask(id, this, nodes, rootPath, handler, actionListener, callback);
            if (task == null) {
                id = -1;
            } else {
                startTask(id, task, FileOperation.MOVE);
                Logger.log("Presenter", "moveFile(" + id + ") start");
            }
        } else {
            ItemHolder item = ALZipAndroid.getInstance().createCopyTask(id, this, nodes, rootPath, handler, actionListener, true, callback);
            if (item == null) {
                id = -1;
            } else {
                startTask(id, item, FileOperation.MOVE);
                Logger.log("Presenter", "delete after copy(" + id + ") start");
            }
        }
        return id;
    }

    /**
     * Unlike moveFiles, there is no empty-list check here; an id is always taken.
     */
    public long copyFiles(List nodes, String rootPath, ExtendedActionHandler handler, ItemActionListener actionListener) {
        long id = taskIdCounter.getAndIncrement();
        ItemHolder task = ALZipAndroid.getInstance().createCopyTask(id, this, nodes, rootPath, handler, actionListener, false, callback);
        if (task == null) id = -1;
        else {
            startTask(id, task, FileOperation.COPY);
            Logger.log("Presenter", "copyFile(" + id + ") start");
        }
        return id;
    }

    public long renameFile(String path, String newName, ActionHandler handler) {
        long taskId = taskIdCounter.getAndIncrement();
        FileMoveTask task = new FileMoveTask(this, taskId, this, handler);
        // The task receives the source path and the new name, in that order.
        task.execute(new String[]{path, newName});
        startTask(taskId, task, FileOperation.RENAME);
        return taskId;
    }

    public long createFolder(String path, ActionHandler handler) {
        // A relative path throws before any id is taken.
        if (!isAbsolutePath(path)) {
            throw new IllegalArgumentException("Path(" + path + ") is not incorrected.");
        }

        String parent = FormatUtil.appendSeparator(path, File.separatorChar);
        long taskId = taskIdCounter.getAndIncrement();
        CreateFolderTask task = new CreateFolderTask(this, taskId, this, handler);
        task.execute(new String[]{parent});
        startTask(taskId, task, FileOperation.NEW_FOLDER);
        return taskId;
    }

    public long getFolderSize(List nodes, ActionHandler handler) {
        long taskId = taskIdCounter.getAndIncrement();
        FolderSizeTask task = new FolderSizeTask(this, taskId, this, handler);
        // Every element of nodes must be a String path, because the list is copied into a
        // String[]; the task sums all of them into one size.
        task.execute((String[]) nodes.toArray(new String[0]));
        startTask(taskId, task, FileOperation.GET_FOLDER_SIZE);
        return taskId;
    }

    /**
     * The task closes the stream when the copy ends, whether or not it completes.
     */
    public long copyStream(final InputStream inputStream, String path, ExtendedActionHandler sortListener) {
        long taskId = taskIdCounter.getAndIncrement();
        CopyStreamTask task = new CopyStreamTask(this, taskId, this, sortListener, path);
        task.execute(new InputStream[]{inputStream});
        startTask(taskId, task, FileOperation.COPY_URIDATA2FILE);
        return taskId;
    }


    @Override
    public Node getRootItem() {
        FileItem rootItem = null;
        // In search mode the search holder is returned even when it is null.
        if (searching) {
            rootItem = currentItem;
        } else if (currentFolder != null) {
            // Taking the lock waits for any block synchronized on the same folder, such as
            // ListChildrenTask.onResult swapping in new children.
            synchronized (currentFolder) {
                rootItem = currentFolder;
            }
        } else {
            rootItem = this.currentFolder;
        }
        return rootItem;
    }

    @Override
    public void sortBy(SortType sortType, boolean ascending) {
        // Sorts the visible root's children in place. A null root, or a sort type not listed here,
        // leaves the order unchanged.
        Node root = getRootItem();
        if (root != null) {
            FileItem item = (FileItem) root;
            if (sortType == SortType.NAME) {
                sortByName(item.getChildren(), ascending);
            } else if (sortType == SortType.SIZE) {
                sortBySize(item.getChildren(), ascending);
            } else if (sortType == SortType.TIME) {
                sortByTime(item.getChildren(), ascending);
            } else if (sortType == SortType.TYPE) {
                sortByType(item.getChildren(), ascending);
            }
        }
    }

    @Override
    public int indexOfName(String name, boolean ignoreCase) {
        // A linear scan of the root's direct children that returns the first name match or -1;
        // getRootItem must not be null here.
        Node root = getRootItem();
        int size = root.getChildCount();
        for (int i = 0; i < size; ++i) {
            Node child = root.getChild(i);
            boolean found = false;
            if (ignoreCase) {
                if (child.getName().compareToIgnoreCase(name) == 0) {
                    found = true;

                }
            } else {
                if (child.getName().compareTo(name) == 0) {
                    found = true;
                }

            }
            if (found) {
                return i;
            }
        }

        return -1;
    }

    public int indexOfPath(String path, boolean ignoreCase) {
        // The same scan over full paths, used by renameItem and deleteItem; with children "/a/x"
        // then "/a/X", ignoreCase true finds index 0 for "/a/X".
        Node root = getRootItem();
        int size = root.getChildCount();
        for (int i = 0; i < size; ++i) {
            Node child = root.getChild(i);
            boolean found = false;
            if (ignoreCase) {
                if (child.getPath().compareToIgnoreCase(path) == 0) {
                    found = true;

                }
            } else {
                if (child.getPath().compareTo(path) == 0) {
                    found = true;
                }

            }
            if (found) {
                return i;
            }
        }

        return -1;
    }

    public boolean renameItem(String srcPath, String dstName, boolean ignoreCase) {
        boolean renamed = false;
        // Finds the entry by path among the root's children and renames it by index; returns false
        // when nothing matches.
        int source = indexOfPath(srcPath, ignoreCase);

        if (source != -1) {
            FileItem root = (FileItem) getRootItem();
            root.renameChild(source, dstName);
            renamed = true;
        }

        return renamed;
    }

    public boolean deleteItem(String path, boolean ignoreCase) {
        boolean deleted = false;
        // Removes the matching child from the visible root by index; returns false when no child
        // has that path.
        int source = indexOfPath(path, ignoreCase);
        if (source != -1) {
            FileItem root = (FileItem) getRootItem();
            root.removeChildAt(source);
            deleted = true;
        }

        return deleted;
    }

    /**
     * Delegates to FileOps.makeDirectory; CreateFolderTask uses the result to decide whether to
     * build a node.
     */
    protected boolean isArchiveName(String name) {
        return FileOps.makeDirectory(name);
    }

    protected boolean moveFile(File src, File dest) {
        return FileOps.moveFile(src, dest);
    }

    /**
     * Overridable factory that the tasks in this package call for each node they add.
     */
    protected FileItem newFileItem(File file) {
        return new FileItem(file);
    }

    /**
     * Set by searchFiles and cleared by clearSearchResult or getList; it picks the tree
     * getRootItem returns.
     */
    protected boolean searching;

    /**
     * Root of the search results. searchFiles replaces it on each search, and clearCurrentItem
     * empties it and sets it to null.
     */
    public FileItem currentItem;
}
