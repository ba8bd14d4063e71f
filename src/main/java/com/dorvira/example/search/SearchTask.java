/*
 * Searches a folder tree in the background for entries whose names contain a keyword, ignoring
 * case, and streams matches to the handler in batches. searchRoot starts a depth-first walk with
 * searchItem, which lists each folder through searchDirectory under the owner's hidden and
 * folder/archive filters, tests each child's name and recurses into subfolders. Matches gather in
 * resultBuffer and are posted through postEntryBegin once more than three seconds have passed
 * since the last post, and any remainder is posted when the walk ends. visitedPaths stops any
 * folder from being searched twice, and symlinked folders are followed only one level deep.
 */
package com.dorvira.example.search;

import android.os.Process;
import android.os.SystemClock;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SearchTask extends com.dorvira.example.task.BaseTask2 {
    final FilePresenter owner;
    /**
     * Matches found since the last batch was posted. searchRoot creates it, so searchItem must not
     * run before searchRoot.
     */
    private TreeNode resultBuffer;
    /**
     * Folders already searched, keyed by canonical path for symlinks and by raw path otherwise.
     */
    private Set visitedPaths;
    private long lastSendTime;
    private String keyword;
    private String lowerKeyword;
    private TransferProgress resultHolder = new TransferProgress();
    /**
     * Process id followed by a slash, used to spot this process's own entries under /proc.
     */
    private String pidPrefix;

    @Override
    protected Object doInBackground(Object[] params) {
        return searchRoot((String[]) params);
    }

    @Override
    public void onCancelled(Object obj) {
        finishCancelled((Long) obj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onResult((Long) obj);
    }

    public SearchTask(FilePresenter filePresenter, long id, ProgressListener progressListener, ExtendedActionHandler extendedActionHandler, String str) {
        super(id, progressListener, extendedActionHandler);
        this.owner = filePresenter;
        ((TreeNode) this.resultHolder.getRoot()).setSource(filePresenter.currentItem);
        this.keyword = str;
        this.lowerKeyword = str.toLowerCase();
        this.pidPrefix = String.format("%d/", new Object[]{Integer.valueOf(Process.myPid())});
        this.visitedPaths = new HashSet();
        // The clock starts at construction, so the first mid-search batch goes out only after more
        // than three seconds.
        this.lastSendTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Adds the folder's entries to fileItem as children and returns true, or returns false when
     * listFiles gives null. FOLDER keeps only folders, and FOLDER_AND_ARCHIVE keeps folders plus
     * the files FormatUtil.isExtractableFile accepts.
     */
    protected boolean searchDirectory(File file, FileItem fileItem) {
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return false;
        }
        for (File file2 : listFiles) {
            if (this.owner.viewFilter != ItemFilter.FOLDER || file2.isDirectory()) {
                // When showHidden is true every entry passes; when it is false, the equality test
                // admits only entries that are not hidden.
                if (this.owner.showHidden || this.owner.showHidden == file2.isHidden()) {
                    if (this.owner.viewFilter != ItemFilter.FOLDER_AND_ARCHIVE) {
                        fileItem.addChild(this.owner.newFileItem(file2));
                    } else if (file2.isDirectory() || FormatUtil.isExtractableFile(file2.getName())) {
                        fileItem.addChild(this.owner.newFileItem(file2));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns 2 when cancelled, 0 when the folder cannot be listed, and 1 otherwise, including for
     * folders already visited or excluded. Return values of recursive calls are discarded, but
     * cancellation is checked again before every child.
     */
    private int searchItem(FileItem item, boolean inSymlink) {
        int i;
        if (isCancelled()) {
            i = 2;
        } else {
            if (com.dorvira.example.util.FileUtil.isSymlink(item.getPath())) {
                // Symlinks are de-duplicated by canonical path, so two links to the same folder
                // are searched once.
                if (!this.visitedPaths.add(FileUtil.toCanonicalPath(item.getPath()))) {
                    Logger.log("SearchAsyncTask", "already search path: " + FileUtil.toCanonicalPath(item.getPath()) + ", " + item.getPath());
                    return 1;
                }
                Logger.log("SearchAsyncTask", "add sympath: " + FileUtil.toCanonicalPath(item.getPath()) + ", " + item.getPath());
            } else if (!this.visitedPaths.add(item.getPath())) {
                Logger.log("SearchAsyncTask", "already search path: " + FileUtil.toCanonicalPath(item.getPath()) + ", " + item.getPath());
                return 1;
            }
            // skip this process's own entries under /proc
            if (item.getPath().indexOf("/proc/") == 0 && item.getPath().indexOf("/" + this.pidPrefix) != -1) {
                // With pid 1234 the prefix is 1234/, so /proc/1234/fd is excluded, while
                // /proc/1234 itself lacks the trailing slash and is still searched.
                Logger.log("SearchAsyncTask", "excluded path:" + item.getPath());
                i = 1;
            } else if (!searchDirectory(new File(item.getPath()), item)) {
                i = 0;
            } else {
                List children = item.getChildren();
                if (children != null) {
                    for (FileItem fileItem : (List<FileItem>) children) {
                        if (isCancelled()) {
                            return 2;
                        }
                        if (!fileItem.isUpperFolder()) {
                            // A case-insensitive substring test on the name; an empty keyword
                            // matches every entry.
                            if (fileItem.getName().toLowerCase().indexOf(this.lowerKeyword) != -1) {
                                this.resultBuffer.addChild(new TreeNode(fileItem, null));
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // publish buffered matches at most every three seconds
                                if (elapsedRealtime - this.lastSendTime > 3000) {
                                    this.lastSendTime = elapsedRealtime;
                                    // Buffered matches move into a fresh TreeNode and the buffer
                                    // is emptied, so each match is posted once.
                                    TreeNode treeNode = new TreeNode();
                                    for (int i2 = 0; i2 < this.resultBuffer.getChildCount(); i2++) {
                                        treeNode.addChild((TreeNode) this.resultBuffer.getChild(i2));
                                    }
                                    this.resultBuffer.clearChildren();
                                    Logger.log("SearchAsyncTask", "sended!!");
                                    postEntryBegin(this.resultHolder, treeNode);
                                }
                            }
                            // A symlinked folder inside a symlinked branch is skipped. Once a
                            // branch passes through a link, inSymlink stays true for everything
                            // below it, so only one level of link is followed.
                            if (fileItem.isFolder()) {
                                boolean symlink = com.dorvira.example.util.FileUtil.isSymlink(fileItem.getPath());
                                if (inSymlink && symlink) {
                                    Logger.log("SearchAsyncTask", "2nd symlink:" + fileItem.getPath());
                                    continue;
                                }
                                if (inSymlink) {
                                    symlink = inSymlink;
                                }
                                searchItem(fileItem, symlink);
                            }
                        }
                    }
                    // Drops the listing after the folder is searched, so finished folders do not
                    // keep their children.
                    item.clearChildren();
                }
                i = 1;
            }
        }
        return i;
    }

    protected Long searchRoot(String... paths) {
        Logger.log("SearchTask", "start!");
        // Only the first path is used. If the root is itself a link, inSymlink starts true and no
        // further links are followed.
        String str = paths[0];
        this.resultBuffer = new TreeNode();
        long searchItem = (long) searchItem(new FileItem(new File(str)), com.dorvira.example.util.FileUtil.isSymlink(str));
        // Posts any matches still buffered, ignoring the three-second gap, before returning the
        // top-level status code.
        if (this.resultBuffer.getChildCount() > 0) {
            TreeNode treeNode = new TreeNode();
            for (int i = 0; i < this.resultBuffer.getChildCount(); i++) {
                treeNode.addChild((TreeNode) this.resultBuffer.getChild(i));
            }
            this.resultBuffer.clearChildren();
            Logger.log("SearchAsyncTask", "sended!!");
            postEntryBegin(this.resultHolder, treeNode);
        }
        return Long.valueOf(searchItem);
    }

    @Override
    protected void onResult(Long l) {
        Logger.log("SearchTask", "complete!");
        super.onResult(l);
    }

    @Override
    public void finishCancelled(Long l) {
        Logger.log("SearchTask", "cancel!");
        super.finishCancelled(l);
    }
}
