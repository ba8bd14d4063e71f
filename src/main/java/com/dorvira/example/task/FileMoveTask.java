/*
 * Moves a set of source nodes into the directory rootPath in two passes, updating a progress
 * notification and asking how to resolve name clashes. run first mirrors each source into a
 * TreeNode tree whose targets sit under rootPath, counting files and sizes. moveTree then walks
 * each tree depth-first, creating directories, moving files through moveEntry and deleting each
 * source directory once its contents are handled and applyState still holds. When a destination
 * exists and no option is applied, the node is posted and the answer that onResult(Bundle) writes
 * into the volatile option fields is read; prefixFrom and prefixTo carry a directory rename down
 * to its contents.
 */
package com.dorvira.example.task;

import android.os.Bundle;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.callback.PathPairCallback;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileMoveTask extends BackgroundTask {
    /**
     * Destination directory; each source lands at rootPath/name.
     */
    private String rootPath;
    /**
     * Must be set through setSources before run, which reads its length.
     */
    private Node[] sources;

    /**
     * Counters for the whole run; its root node serves as the summary tree holding one child per
     * source.
     */
    private TransferProgress progress;

    /**
     * Tells onResult(Bundle) whether the pending answer is about a directory (true) or a file
     * (false); set just before a clash is reported.
     */
    private boolean dirMode;

    /**
     * Option applied to each file clash; 0 means ask. moveEntry copies it into fileOption for
     * every entry, so an answer given without apply-all lasts for one file only.
     */
    private int appliedFileOption;
    private boolean defaultApplyAll;
    private volatile int fileOption;
    private volatile boolean applyAll;

    /**
     * Same pair for directories; moveTree copies appliedDirOption into dirOption whenever a
     * destination directory exists.
     */
    private int appliedDirOption;
    private boolean defaultApplyAllDirs;
    private volatile int dirOption;
    private volatile boolean applyAllDirs;

    /**
     * After a directory is renamed on a clash, prefixFrom holds the clashing destination and
     * prefixTo the new path; destinations under prefixFrom are rewritten until an entry outside it
     * clears both.
     */
    private String prefixFrom;
    private String prefixTo;

    /**
     * Resolved destinations of moved files, delivered to listener2 in finishTask.
     */
    private List movedPaths;
    private PathPairCallback listener2;

    public FileMoveTask(long taskId, ProgressListener host,
                        ExtendedActionHandler listener, ItemActionListener listener2,

                        String rootPath) {
        super(taskId, host, listener, listener2);
        this.progress = new TransferProgress();
        this.rootPath = rootPath;
        this.appliedFileOption = 0;
        this.defaultApplyAll = false;
        this.fileOption = this.appliedFileOption;
        this.applyAll = this.defaultApplyAll;
        this.appliedDirOption = 0;
        this.defaultApplyAllDirs = false;
        this.dirOption = this.appliedDirOption;
        this.applyAllDirs = this.defaultApplyAllDirs;
        this.prefixFrom = "";
        this.prefixTo = "";
        this.movedPaths = new ArrayList();
    }

    public void setListener(PathPairCallback listener2) {
        this.listener2 = listener2;
    }

    public void setSources(Node... sources) {
        this.sources = sources;
    }

    private void reportProgress(TreeNode node) {
        // Example: fileCount 3 of totalCount 12 gives round(25.0) = 25; with 0 of 0 the float
        // division gives NaN and Math.round yields 0.
        int progress2 = Math.round(((float) this.progress.getFileCount() / (float) this.progress.getTotalCount()) * 100.0f);
        this.buildNotification(this.label, this.description, String.valueOf(progress2) + "%", 100, progress2);
        // Pre-fills a free name next to the target, which the rename option (3) uses as long as
        // the hint stays non-empty.
        node.setHint(FileUtil.getNextUniqueName(node.getTarget().getPath()));
        // Sent with code 1; onResult(Bundle) writes the answer into fileOption or dirOption, which
        // the caller checks right after this returns.
        this.postAndWait(1, this.progress, node);
    }

    // Returns 1 on success, 0 on failure and 2 when cancelled.
    private int moveEntry(TreeNode node, AtomicBoolean applyState) {
        int status = 1;

        if (this.isCancelled()) {
            // applyState false keeps the parent source directory from being deleted.
            applyState.set(false);
            status = 2;
        } else {
            // Resets to the applied option so a one-off answer does not carry over to the next
            // file.
            this.fileOption = this.appliedFileOption;
            FileItem srcItem = (FileItem) node.getSource();
            FileItem dstItem = (FileItem) node.getTarget();

            // When source and destination paths are equal, nothing is moved; status stays 1 and
            // nothing is counted, flagged or recorded.
            if (srcItem.getPath().compareTo(dstItem.getPath()) != 0) {
                String dstLocation = dstItem.getPath();

                // Entries below a renamed directory follow it to its new name.
                if (!this.prefixFrom.isEmpty()) {
                    // Example: prefixFrom /out/docs and destination /out/docs/a.txt match at index
                    // 0 and become prefixTo followed by /a.txt; a destination such as
                    // /out/pics/b.txt does not match and clears both prefixes.
                    int pos = dstLocation.indexOf(FormatUtil.appendSeparator(this.prefixFrom, File.separatorChar));
                    if (pos == 0) {
                        dstLocation = dstLocation.replace(this.prefixFrom, this.prefixTo);
                        dstItem.setPath(dstLocation);
                    } else {
                        this.prefixFrom = "";
                        this.prefixTo = "";
                    }
                }

                if (FileUtil.fileExists(dstLocation)) {
                    this.dirMode = false;

                    // 0 asks the user, 3 renames, 4 skips, 5 cancels.
                    if (this.fileOption == 0) {
                        this.reportProgress(node);
                    }

                    // Skip: flags 3, counted as done, and applyState false because the source file
                    // stays; returns 1, so the run does not count it as a failure.
                    if (this.fileOption == 4) {
                        node.setHint("");
                        node.setFlags(3);
                        this.progress.incrementFiles();
                        applyState.set(false);
                        return status;
                    } else if (this.fileOption == 5) {
                        node.setHint("");
                        node.setFlags(2);
                        this.progress.incrementFiles();
                        applyState.set(false);
                        return 2;
                    } else if (this.fileOption == 3) {
                        // Uses the name left in the hint, or a fresh unique name if it was
                        // cleared.
                        String hint = node.getHint();
                        if (hint.isEmpty()) {
                            hint = FileUtil.getNextUniqueName(dstLocation);
                            node.setHint(hint);
                        }

                        int progress = Math.round(((float) this.progress.getFileCount() / (float) this.progress.getTotalCount()) * 100.0f);
                        this.buildNotification(this.label, this.description, String.valueOf(progress) + "%", 100, progress);
                        dstLocation = hint;
                    } else {
                        int progress = Math.round(((float) this.progress.getFileCount() / (float) this.progress.getTotalCount()) * 100.0f);
                        this.buildNotification(this.label, this.description, String.valueOf(progress) + "%", 100, progress);
                        node.setHint("");
                    }
                }

                String from = FileUtil.toInternalPath(srcItem.getPath());
                String to = FileUtil.toInternalPath(dstLocation);

                // Paths equal apart from letter case count as moved without calling
                // FileOps.moveFile.
                boolean success = from.equalsIgnoreCase(to);

                if (!success) {
                    success = FileOps.moveFile(new File(from), new File(to));
                }

                Logger.log("move", srcItem.getPath());

                if (success) {
                    // After a move the source is reported removed, setLastModified gets the source
                    // date, and the size and count go into progress.
                    ALZipAndroid.getInstance().notifyPathsRemoved(new String[] {srcItem.getPath()});

                    FileUtils.setLastModified(dstLocation, srcItem.getDate());
                    this.progress.addProcessedBytes(srcItem.getSize());
                    this.progress.incrementFiles();
                } else if(FileUtils.isWritableOnLegacyExtSd(to)) {
                    // run reads getLevel() only from top-level nodes, where this value becomes
                    // defaultCode after a failure.
                    node.setLevel(100664064);
                }

                status = success ? 1 : 0;

                // Flags mirror the status: 1 moved, 0 failed; the skip and cancel branches above
                // set 3 and 2 instead.
                node.setFlags(status);

                if (status == 1) {
                    // A renamed file is recorded under its hint, otherwise under the destination
                    // path.
                    String debugTo = node.getHint().isEmpty() ? dstItem.getPath() : node.getHint();
                    debugTo = FileUtil.resolveStoragePath(debugTo);

                    this.movedPaths.add(debugTo);
                }
            }
        }

        return status;
    }

    /**
     * Walks a skipped directory's subtree, posting an update and a change for every node. Only
     * folders are counted with incrementFiles; files yield 0. The loop stops at the first child
     * returning 2, which happens once the task is cancelled.
     */
    private int processTree(TreeNode node) {
        int status;

        if (this.isCancelled()) {
            status = 2;
        } else {
            FileItem srcItem = (FileItem) node.getSource();

            if (srcItem.isFolder()) {
                this.postUpdate(this.progress, node);
                this.progress.incrementFiles();
                status = 1;
                this.postChange(this.progress, node);

                int count = node.getChildCount();
                int i = 0;
                while (i < count) {
                    status = this.processTree((TreeNode) node.getChild(i));
                    if (status == 2) {
                        break;
                    }
                    ++i;
                }
            } else {
                this.postUpdate(this.progress, node);
                status = 0;
                this.postChange(this.progress, node);
            }
        }

        return status;
    }

    // Returns 1 on success, 0 on failure and 2 when cancelled.
    private int moveTree(TreeNode node, AtomicBoolean applyState) {
        FileItem srcItem = (FileItem) node.getSource();
        FileItem dstItem = (FileItem) node.getTarget();

        int status;
        boolean retain = false;
        if (this.isCancelled()) {
            applyState.set(false);
            status = 2;
        } else if (srcItem.isFolder()) {
            this.postUpdate(this.progress, node);

            String dstLocation = dstItem.getPath();

            if (!this.prefixFrom.isEmpty()) {
                int pos = dstLocation.indexOf(FormatUtil.appendSeparator(this.prefixFrom, File.separatorChar));
                if (pos == 0) {
                    dstLocation = dstLocation.replace(this.prefixFrom, this.prefixTo);
                    dstItem.setPath(dstLocation);
                } else {
                    this.prefixFrom = "";
                    this.prefixTo = "";
                }
            }

            if (FileUtil.fileExists(dstLocation)) {
                // Reset for each clashing directory, as moveEntry does for files.
                this.dirOption = this.appliedDirOption;
                this.dirMode = true;

                if (this.dirOption == 0) {
                    this.reportProgress(node);
                }

                int progress;
                // Skip: applyState false so the parent keeps its source; processTree only reports
                // the subtree, leaving its files in place, and 1 is returned.
                if (this.dirOption == 4) {
                    applyState.set(false);
                    this.postChange(this.progress, node);
                    this.processTree(node);
                    return 1;
                } else if (this.dirOption == 5) {
                    node.setHint("");
                    node.setFlags(2);
                    applyState.set(false);
                    return 2;
                } else if (this.dirOption == 3) {
                    // Rename: the clashing path becomes prefixFrom so the children are redirected
                    // under the new directory prefixTo.
                    this.prefixFrom = dstLocation;
                    this.prefixTo = FileUtil.getNextUniqueName(this.prefixFrom);
                    dstLocation = this.prefixTo;

                    if (FileOps.makeDirectory(dstLocation)) {
                        retain = true;
                        status = 1;
                        this.progress.incrementFiles();
                    } else {
                        status = 0;
                        this.progress.incrementFiles();
                    }

                    progress = Math.round(((float) this.progress.getFileCount() / (float) this.progress.getTotalCount()) * 100.0f);
                    this.buildNotification(this.label, this.description, String.valueOf(progress) + "%", 100, progress);
                } else {
                    status = 1;
                    this.progress.incrementFiles();
                    progress = Math.round(((float) this.progress.getFileCount() / (float) this.progress.getTotalCount()) * 100.0f);
                    this.buildNotification(this.label, this.description, String.valueOf(progress) + "%", 100, progress);
                }
            } else if (FileOps.makeDirectory(dstLocation)) {
                retain = true;
                status = 1;
                this.progress.incrementFiles();
            } else {
                status = 0;
                this.progress.incrementFiles();
            }

            this.postChange(this.progress, node);

            // Checked again after directory creation so no child starts once cancelled.
            if (this.isCancelled()) {
                status = 2;
            } else {
                if (status == 1) {
                    // allApplied snapshots applyState on entry; each subfolder starts from that
                    // snapshot in continuous, so a subfolder that keeps content does not stop its
                    // siblings from deleting theirs, while it still clears applyState for this
                    // directory.
                    AtomicBoolean allApplied = new AtomicBoolean(applyState.get());
                    AtomicBoolean continuous = new AtomicBoolean(true);
                    int count = node.getChildCount();
                    int i = 0;
                    while (i < count) {
                        TreeNode child = (TreeNode) node.getChild(i);
                        if (((FileItem) child.getSource()).isFolder()) {
                            continuous.set(allApplied.get());
                            status = this.moveTree(child, continuous);
                            if (status == 2) return status;

                            if (!continuous.get()) {
                                applyState.set(false);
                            }
                        } else {
                            // Files share applyState directly, so a skipped or cancelled file
                            // keeps this directory's source.
                            status = this.moveTree(child, applyState);
                            if (status == 2) return status;
                        }
                        ++i;
                    }

                    // status holds the last child's result, or 1 when there are no children; the
                    // source directory is deleted only when that is 1 and applyState still holds.
                    if (status == 1 && applyState.get()) {
                        if (retain) {
                            FileUtils.setLastModified(dstLocation, srcItem.getDate());
                        }
                        if (FileOps.deleteFile(srcItem.getPath())) {
                            ALZipAndroid.getInstance().notifyPathsRemoved(new String[] {srcItem.getPath()});
                            node.setFlags(1);
                        }
                    } else {
                        // Passes the kept source up so the parent is not deleted either.
                        applyState.set(false);
                    }
                }
            }
        } else {
            this.postUpdate(this.progress, node);
            status = this.moveEntry(node, applyState);
            if (status != 2) {
                this.postChange(this.progress, node);

                int progress = Math.round(((float) this.progress.getFileCount() / (float) this.progress.getTotalCount()) * 100.0f);
                // The notification and postFailure run only when the percent differs from
                // extraFlags.
                if (this.extraFlags != progress) {
                    this.updateNotification(String.valueOf(progress) + "%", 100, progress);
                    this.postFailure(this.progress, node);
                }
            }
        }

        return status;
    }

    // Builds the child nodes below the given node and counts what is to be moved.
    private int expandDirectory(TreeNode node, String targetPath) {
        int status;

        if (this.isCancelled()) {
            status = 2;
        } else {
            if (((FileItem) node.getSource()).isFolder()) {
                // listFiles gives null for an unreadable path; null or empty leaves the node
                // childless. Each target mirrors the name under targetPath, e.g. x.txt inside a
                // source folder with targetPath /out/docs becomes /out/docs/x.txt.
                File[] files = new File(node.getSource().getPath()).listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        File target = new File(targetPath, file.getName());
                        TreeNode child = new TreeNode(file, target);
                        node.addChild(child);
                        // The child's result is ignored, so this returns 2 only when cancelled on
                        // entry and never returns 0.
                        this.expandDirectory(child, target.getAbsolutePath());
                    }
                }
            } else {
                // Files add to the pending count and total size; incrementFolders below runs for
                // every node, file or folder.
                this.progress.incrementPending();
                this.progress.addTotalSize(node.getSource().getSize());
            }
            this.progress.incrementFolders();
            status = 1;
        }

        return status;
    }

    @Override
    public void run() {
        TreeNode summary;

        this.postAdded(null);

        // The progress root doubles as the summary tree that the move pass walks.
        summary = (TreeNode) this.progress.getRoot();
        summary.setTarget(new FileItem(new File(this.rootPath)));

        String rootPath = this.rootPath;
        File curFile;

        int status = 0;

        for (int i = 0; i < this.sources.length; ++i) {
            curFile = new File(rootPath, this.sources[i].getName());
            TreeNode root = new TreeNode(this.sources[i], new FileItem(curFile));

            status = this.expandDirectory(root, curFile.getPath());

            // Ends before anything is moved if expansion was cancelled.
            if (status == 2
                    || status == 0) {
                this.submitResult(Long.valueOf(status));
                return;
            }

            summary.addChild(root);
        }

        // Between the passes: the totals are complete and the notification restarts at 0 of 100.
        this.postDone(this.progress);

        this.updateNotification("", 100, 0);
        boolean success = true;

        for (int i = 0; i < summary.getChildCount(); ++i) {
            TreeNode root = (TreeNode) summary.getChild(i);
            // Each top-level tree starts with a fresh applyState of true.
            status = this.moveTree(root, new AtomicBoolean(true));

            // Cancel stops the run; later roots are not touched.
            if (status == 2) {
                this.submitResult(Long.valueOf(status));
                return;
            }

            if (status == 0) {
                // defaultCode keeps the level of the last root that failed.
                this.defaultCode = root.getLevel();
                success = false;
            }
        }

        // Gives 1 when every root moved and 0 if any failed, since 2 has already returned; with no
        // sources both loops are skipped and status stays 0.
        this.submitResult(Long.valueOf(success ? status : 0));
    }

    @Override
    public void onResult(Bundle param) {
        // Keys are read as spelled; the answer goes to the directory or file option depending on
        // dirMode.
        if (param.containsKey("option_type")) {
            if (this.dirMode) {
                this.dirOption = param.getInt("option_type");
            } else {
                this.fileOption = param.getInt("option_type");
            }
        }

        if (param.containsKey("appy_all")) {
            if (this.dirMode) {
                this.applyAllDirs = param.getBoolean("appy_all");
                // With apply-all the chosen option becomes the applied one, so later clashes of
                // the same kind are settled without asking; e.g. 4 with apply-all skips every
                // later existing file.
                if (this.applyAllDirs) {
                    this.appliedDirOption = this.dirOption;
                }
            } else {
                this.applyAll = param.getBoolean("appy_all");
                if (this.applyAll) {
                    this.appliedFileOption = this.fileOption;
                }
            }
        }

        // Called after the fields are written, so whatever super does to resume the worker happens
        // once the option is stored.
        super.onResult(param);
    }

    @Override
    protected void finishTask(Long status) {
        // super runs first; then the collected paths go out as an array, possibly empty, with null
        // as the second argument.
        super.finishTask(status);

        if (this.listener2 != null) {
            String[] uris = (String[]) this.movedPaths.toArray(new String[0]);
            this.listener2.onPathsSelected(uris, null);
        }
    }
}
