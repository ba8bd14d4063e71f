/*
 * Drives the progress dialog for one extraction task and decides what to show when it ends.
 * Generic callbacks map to named steps: onShare and onCopy bind the TransferProgress, onCompare
 * starts an item, onPaste and onMove advance the bar, and onRename, onDelete and onSelect handle
 * success, cancellation and error. onPaste also counts processed items and collects an ErrorItem
 * for each failure, and onComplete and onSelect use these to choose between an error dialog, an
 * error list or opening the result. The task must be bound before any item or end callback,
 * because those read decompressTask, and the operationType from 1 to 5 picks the result view.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.data.ErrorItem;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.dialog.ProgressDialog;
import com.dorvira.example.dialog.ProgressDialogFragment;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

class ExtractTaskHandler implements ExtendedActionHandler {
    /**
     * Value from 1 to 5 that selects the follow-up in onComplete and onSelect; any other value
     * opens nothing on success.
     */
    private int operationType;
    /**
     * Failures gathered during the task; whether this list is empty, or holds exactly one entry,
     * decides which error UI onSelect shows.
     */
    private ArrayList<ErrorItem> errors;
    /**
     * Items seen so far, used as the total in the error-list message; a failed single item adds 1
     * and a container adds the summary's total count.
     */
    private long processedCount;
    /**
     * Optional folder that replaces the computed parent path when several items were extracted; it
     * stays empty unless the three-argument constructor is used.
     */
    private String targetName;
    final AlzipExplorerFragment fragment;
    private TransferProgress decompressTask;
    /**
     * Dialog fragment returned by onStart; it is null until onStart runs, and each progress update
     * is skipped while it is null.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Makes sure the max-and-reset setup in getProgressDialog runs only once.
     */
    private boolean dialogShown;

    @Override
    public void onMove(Object summary, Object section) {
        this.updateProgressText((Summary)summary, (Section)section);
    }

    @Override
    public void onCopy(Object summary) {
        this.bindTaskOnEnd((Summary)summary);
    }

    @Override
    public void onPaste(Object summary, Object section) {
        this.updateProgress((Summary)summary, (Section)section);
    }

    @Override
    public void onShare(Object summary) {
        this.bindTaskOnStart((Summary)summary);
    }

    @SuppressLint(value="DefaultLocale")
    @Override
    public void onCompare(Object summary, Object section) {
        this.updateStartProgress((Summary)summary, (Section)section);
    }

    @Override
    public void onDelete(Object value) {
        this.onCancel((Long)value);
    }

    @Override
    public void onRename(Object value) {
        this.onComplete((Long)value);
    }

    public ExtractTaskHandler(AlzipExplorerFragment archiveFrag, int operationType) {
        this.fragment = archiveFrag;
        this.operationType = operationType;
        this.dialogShown = false;
        this.errors = new ArrayList<>();
        this.processedCount = 0L;
        this.targetName = "";
    }

    public ExtractTaskHandler(AlzipExplorerFragment archiveFrag, int operationType, String targetName) {
        this(archiveFrag, operationType);
        this.targetName = targetName;
    }

    /**
     * Returns the live ProgressDialog, or null when no dialog fragment was shown or its Dialog
     * does not exist yet. The first time a dialog is found, the max is set to 100 and the bar is
     * cleared, so every later percent value is on a 0 to 100 scale.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog;
        if (this.progressDialog == null) {
            progressDialog = null;
        } else {
            progressDialog = (ProgressDialog)this.progressDialog.getDialog();
            if (progressDialog != null && !this.dialogShown) {
                progressDialog.setMax(100);
                progressDialog.setProgressWithText(0, "");
                this.dialogShown = true;
            }
        }
        return progressDialog;
    }

    private void updateDialogMessage(String message) {
        ProgressDialog progressDialog = this.getProgressDialog();
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    @Override
    public void onStart() {
        // Title and message templates are both filled with the extract label; the returned
        // fragment is kept so the end handlers can dismiss it.
        String title = String.format(this.fragment.getString(R.string.dialog_operation_title_template), new Object[]{this.fragment.getString(R.string.explorer_extract)});
        String message = String.format(this.fragment.getString(R.string.dialog_operation_message_templeta), new Object[]{this.fragment.getString(R.string.explorer_extract)});
        this.progressDialog = this.fragment.showProgressDialog(title, message, 0);
    }

    /**
     * Despite its name, this method expands tree entries and removes nothing. It looks at the
     * root's sections up to fileCount + 1, capped at the child count; for example, with fileCount
     * 2 and 5 sections, only the first 3 are checked. For each section that has a child with flags
     * 1, it walks up from the section's target path to the nearest path the presenter knows,
     * stopping at an empty path or "/", and expands that item. The labelled continue moves on
     * after the first flagged child, so each section is expanded at most once.
     */
    private void removeSelectedItems() {
        Section section = this.decompressTask.getRoot();
        int count = (int)(this.decompressTask.getFileCount() + 1L) < section.getChildCount() ? (int)(this.decompressTask.getFileCount() + 1L) : section.getChildCount();
        sections : for (int i = 0; i < count; ++i) {
            Section child = section.getChild(i);
            if (child == null) continue;
            Node target = child.getTarget();
            for (int j = 0; j < child.getChildCount(); ++j) {
                if (child.getChild(j).getFlags() != 1) continue;
                if (target != null) {
                    FileItem fileItem = this.fragment.filePresenter.getItemByPath(target.getPath());
                    String path = target.getPath();
                    while (fileItem == null) {
                        if ((path = FormatUtil.getParentPath(path, File.separatorChar)).isEmpty() || path.compareTo("/") == 0) break;
                        fileItem = this.fragment.filePresenter.getItemByPath(path);
                    }
                    if (fileItem != null) {
                        this.fragment.filePresenter.expandRecursively(fileItem);
                    }
                }
                continue sections;
            }
        }
    }

    /**
     * Expands the affected entries, then opens a view that depends on how many sections the task
     * had. With exactly one section, its target path is opened. With several, the parent of the
     * first source is opened, or targetName if it is set. With none, or no root, the current
     * folder is reloaded.
     */
    private void openResultLocation() {
        this.removeSelectedItems();
        Section section = this.decompressTask.getRoot();
        if (section != null && section.getChildCount() == 1) {
            String path = section.getChild(0).getTarget().getPath();
            this.fragment.openPath(path, false);
        } else if (section != null && section.getChildCount() > 1) {
            String parentPath = FormatUtil.getParentPath(section.getChild(0).getSource().getPath(), File.separatorChar);
            if (!this.targetName.isEmpty()) {
                parentPath = this.targetName;
            }
            this.fragment.openPath(parentPath, false);
        } else {
            this.fragment.reloadCurrentFolder(false);
        }
    }

    private void showResultFolder() {
        this.fragment.setSelectMode(false);
        // The path is the first section's target path joined with its source name by the platform
        // separator.
        String path = FormatUtil.joinPath(this.decompressTask.getRoot().getChild(0).getTarget().getPath(), this.decompressTask.getRoot().getChild(0).getSource().getName(), File.separatorChar);
        this.fragment.openPath(path, false);
    }

    private void navigateToResult() {
        String path = FormatUtil.joinPath(this.decompressTask.getRoot().getChild(0).getTarget().getPath(), this.decompressTask.getRoot().getChild(0).getSource().getName(), File.separatorChar);
        // Builds the same path as showResultFolder but hands it to openWith instead of browsing to
        // it.
        this.fragment.openWith(path);
    }

    /**
     * Opens the first entry of the first section. Its label, with any trailing separator removed,
     * replaces the source name when the label is non-empty, and is joined under the target path.
     * When there is no such entry, the folder is refreshed instead.
     */
    private void openExtractedFile() {
        String path;
        this.removeSelectedItems();
        Section section = this.decompressTask.getRoot().getChild(0);
        TreeNode treeNode = section != null ? (TreeNode)section.getChild(0) : null;
        if (treeNode != null && treeNode instanceof TreeNode) {
            path = treeNode.getTarget().getPath();
            String name = treeNode.getSource().getName();
            String subPath = treeNode.getLabel();
            if (!subPath.isEmpty()) {
                name = FormatUtil.removeTrailingSeparator(subPath, File.separatorChar);
            }
            path = FormatUtil.joinPath(path, name, File.separatorChar);
            this.fragment.openPath(path, false);
        } else {
            this.fragment.refreshFolder(false);
        }
    }

    private void refreshListing() {
        this.fragment.exitPasteMode();
        this.fragment.refreshFolder(false);
    }

    /**
     * Success path: the bar is filled to its max before the dialog is dismissed. If any item
     * failed, control passes to onSelect(-1). The -1 skips the single-error dialog there, so the
     * user sees the error list.
     */
    public void onComplete(Long value) {
        if (this.getProgressDialog() != null) {
            this.getProgressDialog().setProgress(this.getProgressDialog().getMax());
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismissAllowingStateLoss();
        }
        if (!this.errors.isEmpty()) {
            this.onSelect(-1);
            return;
        }
        switch (this.operationType) {
            case 1: {
                this.openResultLocation();
                break;
            }
            case 2: {
                this.showResultFolder();
                break;
            }
            case 3: {
                this.navigateToResult();
                break;
            }
            case 4: {
                this.openExtractedFile();
                break;
            }
            case 5: {
                this.refreshListing();
            }
        }
    }

    /**
     * Runs the same bounded scan as removeSelectedItems, but only reports whether any checked
     * section has a child with flags 1.
     */
    private boolean hasPendingItems() {
        Section section = this.decompressTask.getRoot();
        int count = (int)(this.decompressTask.getFileCount() + 1L) < section.getChildCount() ? (int)(this.decompressTask.getFileCount() + 1L) : section.getChildCount();
        for (int i = 0; i < count; ++i) {
            Section child = section.getChild(i);
            if (child == null) continue;
            for (int j = 0; j < child.getChildCount(); ++j) {
                if (child.getChild(j).getFlags() != 1) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Error path with three outcomes. If no item errors were collected, one dialog shows the
     * message for errorCode. If exactly one error was collected, no section has a flagged child
     * and errorCode is not -1, a dialog shows that error with a folder path: the archive's parent
     * folder when the root is an archive FileInfo, otherwise the root's path. Otherwise the full
     * error list is shown.
     */
    @Override
    public void onSelect(int errorCode) {
        if (this.progressDialog != null) {
            this.progressDialog.dismissAllowingStateLoss();
        }
        // Types 1, 4 and 5 expand the affected entries, and type 5 also leaves paste mode first,
        // before any dialog is built.
        if (this.operationType == 5) {
            this.fragment.exitPasteMode();
        }
        if (this.operationType == 1 || this.operationType == 4 || this.operationType == 5) {
            this.removeSelectedItems();
        }
        ErrorCodes.logErrorDetails(errorCode);
        boolean hasPending = this.hasPendingItems();
        if (this.errors.isEmpty()) {
            String message = this.fragment.getString(ErrorCodes.getErrorMessageId(errorCode));
            String title = this.fragment.getString(R.string.dialog_title_decompress_fail);
            this.fragment.showErrorDialog(title, message, null);
        } else if (!hasPending && this.errors.size() == 1 && errorCode != -1) {
            String message = this.errors.get(0).getMessage();
            Node node = this.fragment.filePresenter.getRootItem();
            String path = node != null ? node.getPath() : "";
            if (node != null && node instanceof FileInfo) {
                FileInfo fileInfo = (FileInfo)node;
                path = fileInfo.isArchive() ? FormatUtil.getParentPath(fileInfo.getArchivePath(), File.separatorChar) : node.getPath();
            }
            String title = this.fragment.getString(R.string.dialog_title_decompress_fail);
            this.fragment.showErrorDialog(title, message, path);
        } else {
            String title = String.format(this.fragment.getString(R.string.failed_error_list_title_templete), new Object[]{this.fragment.getString(R.string.explorer_extract)});
            // Counts use US grouping, so 1234 becomes "1,234". Example: processedCount 10 with 3
            // errors fills the template with "3", "7" and "10".
            String totalText = NumberFormat.getNumberInstance(Locale.US).format(this.processedCount);
            String successText = NumberFormat.getNumberInstance(Locale.US).format(this.processedCount - (long)this.errors.size());
            String failText = NumberFormat.getNumberInstance(Locale.US).format(this.errors.size());
            String message = String.format(this.fragment.getString(R.string.failed_error_list_message_templete), new Object[]{failText, successText, totalText});
            this.fragment.showErrorList(title, message, this.errors, null);
            // The result is opened only when some items succeeded; in the example above 7 > 0, so
            // types 1 and 4 open their result, while types 2, 3 and 5 just reload the folder.
            if (this.processedCount - (long)this.errors.size() > 0L) {
                switch (this.operationType) {
                    case 1: {
                        this.openResultLocation();
                        break;
                    }
                    case 4: {
                        this.openExtractedFile();
                        break;
                    }
                    case 5: 
                    case 2: 
                    case 3: {
                        this.fragment.reloadCurrentFolder(false);
                    }
                }
            } else {
                this.fragment.reloadCurrentFolder(false);
            }
        }
    }

    /**
     * Cancellation path: the dialog is dismissed and a short toast is shown (duration 0 is
     * Toast.LENGTH_SHORT); type 5 then leaves paste mode, and types 1, 4 and 5 expand the affected
     * entries.
     */
    public void onCancel(Long value) {
        if (this.progressDialog != null) {
            this.progressDialog.dismissAllowingStateLoss();
        }
        String message = String.format(this.fragment.getActivity().getString(R.string.toast_cancel_templete), new Object[]{this.fragment.getActivity().getString(R.string.explorer_extract)});
        Toast.makeText(this.fragment.getActivity(), message, 0).show();
        if (this.operationType == 5) {
            this.fragment.exitPasteMode();
        }
        if (this.operationType == 1 || this.operationType == 4 || this.operationType == 5) {
            this.removeSelectedItems();
        }
        // The current folder is reopened only when MainActivity is not busy and the folder still
        // exists.
        if (!(this.fragment.getActivity() instanceof MainActivity && ((MainActivity) this.fragment.getActivity()).busy) && FileUtil.fileExists(this.fragment.filePresenter.getCurrentPath())) {
            this.fragment.reloadCurrentFolder(false);
        }
    }

    /**
     * This and bindTaskOnEnd store the same summary; either one is enough for the later steps that
     * read decompressTask.
     */
    public void bindTaskOnStart(Summary summary) {
        this.decompressTask = (TransferProgress)summary;
    }

    public void bindTaskOnEnd(Summary summary) {
        this.decompressTask = (TransferProgress)summary;
    }

    @SuppressLint(value="DefaultLocale")
    public void updateStartProgress(Summary summary, Section section) {
        long totalCount = this.decompressTask.getTotalCount();
        String message = totalCount == 1L ? section.getSource().getName() : String.format("%s (%d / %d)", section.getSource().getName(), this.decompressTask.getFileCount() + 1L, totalCount);
        this.updateDialogMessage(message);
        if (this.getProgressDialog() != null) {
            this.getProgressDialog().setProgressWithText(0, this.fragment.getString(R.string.progress_calculating_text));
        }
    }

    public void updateProgress(Summary summary, Section section) {
        // Percent is processed bytes over total bytes: 512 of 2048 rounds to 25. When both are 0,
        // the float division gives NaN and Math.round returns 0.
        int percent = Math.round((float)summary.getProcessedBytes() / (float)summary.getTotalSize() * 100.0f);
        // In %1s and %2s the digits are minimum field widths, not argument indexes.
        String sizeText = String.format("%1s/%2s", FormatUtil.formatFileSize(summary.getProcessedBytes()), FormatUtil.formatFileSize(summary.getTotalSize()));
        if (this.getProgressDialog() != null) {
            this.getProgressDialog().setProgressWithText(percent, sizeText);
        }
        long itemCount = summary.getTotalCount();
        // Flags 0 marks one failed item: it is counted and recorded under its source name. Only
        // for 100663552 is the source's parent path expanded as well.
        if (section.getFlags() == 0) {
            ++this.processedCount;
            int errorCode = section.getLevel();
            if (errorCode == 100663552) {
                String parentPath = FormatUtil.getParentPath(section.getSource().getPath(), File.separatorChar);
                this.fragment.filePresenter.expandPath(parentPath);
            }
            String name = section.getSource().getName();
            String message = this.fragment.getString(ErrorCodes.getErrorMessageId(errorCode));
            // next volume of a split archive is missing
            if (errorCode == 33557760) {
                String diskName = section.getTitle();
                if (diskName != null && !diskName.isEmpty()) {
                    message = String.format(this.fragment.getString(R.string.error_notexist_nextdisk_templete), new Object[]{diskName});
                }
            }
            this.errors.add(new ErrorItem(name, message));
        } else if (section.getFlags() == 1) {
            long reported = 0L;
            long failCount = ((TransferProgress)summary).getErrorCount();
            Logger.debug("AlzipExplorerFragment", "decompressItem count - " + summary.getTotalCount() + " fail count - " + failCount);
            this.processedCount += itemCount;
            for (int i = 0; i < section.getChildCount(); ++i) {
                Section child = section.getChild(i);
                if (child.getFlags() != 0) continue;
                int errorCode = child.getLevel();
                // The display name is the entry's path inside the archive.
                String entryPath = FormatUtil.removeTrailingSeparator(((FileInfo)child.getSource()).getRelativePath(), File.separatorChar);
                String name = entryPath;
                String message = this.fragment.getString(ErrorCodes.getErrorMessageId(errorCode));
                if (errorCode == 33557760) {
                    // The disk name comes from the enclosing section's title, not the child's.
                    String diskName = section.getTitle();
                    if (diskName != null && !diskName.isEmpty()) {
                        message = String.format(this.fragment.getString(R.string.error_notexist_nextdisk_templete), new Object[]{diskName});
                    }
                }
                this.errors.add(new ErrorItem(name, message));
                ++reported;
                if (reported == failCount) {
                    return;
                }
            }
        }
    }

    /**
     * Updates the bar with the same percent and size text as updateProgress, but does no counting
     * or error collection.
     */
    public void updateProgressText(Summary summary, Section section) {
        int percent = Math.round((float)summary.getProcessedBytes() / (float)summary.getTotalSize() * 100.0f);
        String sizeText = String.format("%1s/%2s", FormatUtil.formatFileSize(summary.getProcessedBytes()), FormatUtil.formatFileSize(summary.getTotalSize()));
        if (this.getProgressDialog() != null) {
            this.getProgressDialog().setProgressWithText(percent, sizeText);
        }
    }

    @Override
    public void onOpen(Object value) {
    }
}
