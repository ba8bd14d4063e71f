/*
 * Moves or renames one file or folder in the background, then reports which paths went away and
 * which appeared. runMove takes exactly two paths, source then target, asks the owning
 * FilePresenter to do the move, and records a mode and a result code for the base task. When the
 * two paths differ only in letter case, it moves the source to a unique temporary name first and
 * then to the target. After a successful move it puts the old paths in filePaths and the new paths
 * in scanPaths, walking folders with collectFiles, and sends both lists out. collectFiles reads
 * sourcePath and targetPath, so runMove must set them as absolute paths before calling it.
 */
package com.dorvira.example.search;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.control.ProgressListener;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileMoveTask extends com.dorvira.example.task.BaseTask {
    final FilePresenter owner;
    /**
     * New locations of the moved files, each run through FileUtil.resolveStoragePath, handed to
     * the owner's callback once the move is done.
     */
    private List scanPaths = new ArrayList();
    private String sourcePath;
    private String targetPath;
    /**
     * Old locations of the moved files; a path can appear twice, raw and storage-resolved, when
     * the two forms differ by more than letter case.
     */
    private List filePaths = new ArrayList();

    @Override
    protected Object doInBackground(Object[] params) {
        return runMove((String[]) params);
    }

    @Override
    public void onCancelled(Object obj) {
        onCancelledResult((Node) obj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onPostResult((Node) obj);
    }

    public FileMoveTask(FilePresenter filePresenter, long id, ProgressListener progressListener, ActionHandler actionHandler) {
        super(id, progressListener, actionHandler);
        this.owner = filePresenter;
    }

    /**
     * Walks the moved folder recursively and skips hidden entries, along with everything under a
     * hidden folder. Each regular file adds its old path to filePaths and its resolved new path to
     * scanPaths. A null, non-directory or unlistable folder adds nothing.
     */
    private void collectFiles(File file) {
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (!child.isHidden()) {
                        if (child.isDirectory()) {
                            collectFiles(child);
                        } else if (child.isFile()) {
                            String absolutePath = child.getAbsolutePath();
                            // path the file had before it was moved
                            String oldPath = new StringBuilder(absolutePath).replace(0, this.targetPath.length(), this.sourcePath).toString();
                            this.filePaths.add(oldPath);
                            String resolvedOldPath = FileUtil.resolveStoragePath(oldPath);
                            // Adds the resolved form only when it differs by more than letter
                            // case, so no path is listed twice.
                            if (!resolvedOldPath.equalsIgnoreCase(oldPath)) {
                                this.filePaths.add(resolvedOldPath);
                            }
                            this.scanPaths.add(FileUtil.resolveStoragePath(absolutePath));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the FileItem for the moved target on success. Returns null when there are not
     * exactly two arguments, when the paths are identical and the target exists, when the source
     * is missing, or when a move step fails.
     */
    protected Node runMove(String... paths) {
        FileItem fileItem;
        if (paths.length != 2) {
            fileItem = null;
        } else {
            this.sourcePath = paths[0];
            this.targetPath = paths[1];
            // Identical paths with an existing target mean there is nothing to move: mode 0, a
            // specific result code, and no file operation.
            if (this.sourcePath.equals(this.targetPath) && FileUtil.fileExists(this.targetPath)) {
                this.mode = 0;
                this.result = 100663296;
                fileItem = null;
            } else {
                String originalSourcePath = this.sourcePath;
                if (this.sourcePath.compareToIgnoreCase(this.targetPath) == 0) {
                    // paths differ only in case: move to a unique temporary name first
                    String parentPath = FormatUtil.getParentPath(this.targetPath, File.separatorChar);
                    String fileName = FormatUtil.getFileName(this.targetPath, File.separatorChar, true);
                    // The temporary path is a name from makeUniqueName placed under the target's
                    // parent, so a rename from /d/Foo to /d/foo goes through that name before
                    // reaching /d/foo.
                    String tempPath = FormatUtil.joinPath(parentPath, this.owner.makeUniqueName(fileName, true), File.separatorChar);
                    File file = new File(this.sourcePath);
                    if (file.exists()) {
                        File tempFile = new File(tempPath);
                        // If this first step fails nothing has moved yet, so the task stops with
                        // mode 0 and result 1.
                        if (!this.owner.moveFile(file, tempFile)) {
                            this.mode = 0;
                            this.result = 1;
                            return null;
                        }
                        // From here the temporary name is the move source; the removal notice
                        // still lists the original spelling. If the source was
                        // missing, this rename step is skipped.
                        this.sourcePath = tempPath;
                    }
                }
                File source = new File(this.sourcePath);
                File target = new File(this.targetPath);
                boolean moved;
                if (source.exists()) {
                    moved = this.owner.moveFile(source, target);
                    if (moved) {
                        fileItem = this.owner.newFileItem(target);
                        this.mode = 1;
                    } else {
                        // When the temporary rename took place, a failed second step moves the
                        // item back, so the source keeps its original name.
                        if (!this.sourcePath.equals(originalSourcePath)) {
                            this.owner.moveFile(source, new File(originalSourcePath));
                        }
                        this.mode = 0;
                        this.result = 1;
                        fileItem = null;
                    }
                } else {
                    // A missing source sets no mode here and falls through to the storage checks
                    // below.
                    moved = false;
                    fileItem = null;
                }
                if (moved) {
                    // Reports the original spelling as the removed path, not the temporary name.
                    // Both paths are made absolute so the prefix swap in collectFiles lines up.
                    this.sourcePath = new File(originalSourcePath).getAbsolutePath();
                    this.targetPath = target.getAbsolutePath();
                    this.filePaths.add(this.sourcePath);
                    String resolvedSource = FileUtil.resolveStoragePath(this.sourcePath);
                    if (!resolvedSource.equalsIgnoreCase(this.sourcePath)) {
                        this.filePaths.add(resolvedSource);
                    }
                    // A moved file adds a single scan path; a moved folder is expanded file by
                    // file.
                    if (target.isFile()) {
                        this.scanPaths.add(FileUtil.resolveStoragePath(this.targetPath));
                    } else if (target.isDirectory()) {
                        collectFiles(target);
                    }
                    // Skips both notifications when the old and new absolute paths are the same
                    // string.
                    if (!this.sourcePath.equals(this.targetPath)) {
                        ALZipAndroid.getInstance().notifyPathsRemoved((String[]) this.filePaths.toArray(new String[0]));
                        this.owner.callback.onPathsSelected((String[]) this.scanPaths.toArray(new String[0]), null);
                    }
                } else if (FileUtils.isWritableOnLegacyExtSd(this.sourcePath)) {
                    this.result = 100664064;
                } else if (FileUtils.canWriteViaSaf(this.sourcePath)) {
                    this.result = 100665088;
                }
            }
        }
        return fileItem;
    }

    protected void onPostResult(Node node) {
        // Passes the result straight on to the base task's post-execute handling.
        super.onPostExecute(node);
    }

    public void onCancelledResult(Node node) {
        super.onCancelled(node);
    }
}
