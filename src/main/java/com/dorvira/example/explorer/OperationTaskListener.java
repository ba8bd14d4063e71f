/*
 * Tracks a file operation run elsewhere and mirrors it on an ExplorerFragment. onStart opens a
 * progress dialog. onCompare, onMove and onPaste then update its message and percentage, and
 * onCopy stores the task's root summary tree. onRename, onSelect and onDelete each close the
 * dialog, leave paste mode and call c(), which uses that stored tree to pick the entry to reveal,
 * drop stale thumbnails after a move and reload or patch the listing. Progress only shows once
 * onStart has created the dialog, and the tree-based refresh needs onCopy to have run before the
 * task ends.
 */
package com.dorvira.example.explorer;

import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.dialog.ProgressDialogFragment;
import com.dorvira.example.dialog.ProgressDialog;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;

import java.io.File;

class OperationTaskListener implements ExtendedActionHandler {

    final ExplorerFragment fragment;

    /**
     * Null until onCopy delivers the summary; while null, c() skips choosing a target and the move
     * cleanup, and only reloads.
     */
    private TransferProgress rootNode;
    /**
     * String resource naming the operation, used in dialog titles; c() also compares it with
     * R.string.menu_move to switch on the move-only cleanup.
     */
    private int titleRes;
    /**
     * When 0, the cancel toast falls back to R.string.toast_cancel.
     */
    private int toastRes;
    /**
     * True keeps selectedItems and refreshes the whole listing (or patches search results). False
     * clears the selection and reloads with the first result as the target.
     */
    private boolean refreshAll;

    private ProgressDialogFragment dialog;
    /**
     * Makes the range reset in getProgressDialog happen once per listener, so later calls do not
     * wipe progress already shown.
     */
    private boolean dialogConfigured;

    public OperationTaskListener(final ExplorerFragment fragment, final int titleRes, final int toastRes,
                                 final boolean refreshAll) {
        this.fragment = fragment;
        this.titleRes = titleRes;
        this.toastRes = toastRes;
        this.refreshAll = refreshAll;

        dialogConfigured = false;
    }

    /**
     * Returns null before onStart and while the fragment has no Dialog yet. Configuration is
     * retried on each call until a dialog exists, then fixes the range at 0..100 to match the
     * percentages from onMove and onPaste.
     */
    private ProgressDialog getProgressDialog() {
        if (dialog == null) {
            return null;
        }

        ProgressDialog dlg = (ProgressDialog)dialog.getDialog();
        if (dlg != null && !dialogConfigured) {
            dlg.setMax(100);
            dlg.setProgressWithText(0, "");

            dialogConfigured = true;
        }

        return dlg;
    }

    @Override
    public void onStart() {
        // Title and message are built from separate templates but both take the operation name
        // from titleRes.
        final String title = String.format(fragment.getString(R.string.dialog_operation_title_template),
                fragment.getString(titleRes));
        final String message = String.format(fragment.getString(R.string.dialog_operation_message_templeta),
                fragment.getString(titleRes));
        dialog = fragment.showProgressDialog(title, message, 0);
    }

    /**
     * Shared end step for the finished, failed and cancelled outcomes, run after the dialog is
     * closed and paste mode is left.
     */
    private void c() {
        String nextTarget = null;
        if (this.rootNode != null && this.rootNode.getRoot() != null) {
            TreeNode rootNode = (TreeNode) this.rootNode.getRoot();
            Node entryData = rootNode.getTarget();
            if (entryData != null) {
                if (fragment.searchMode) {
                    fragment.filePresenter.selectByName(entryData.getPath());
                }

                fragment.filePresenter.expandFolder(entryData.getPath());

                // The first child of the root names the entry to reveal. A non-empty hint is a
                // path whose file name part is used; an empty hint falls back to the target node's
                // own name.
                if (rootNode.getChildCount() > 0) {
                    TreeNode firstChild = (TreeNode) rootNode.getChild(0);
                    String firstChildPath = firstChild.getHint();
                    if (firstChildPath.isEmpty()) {
                        nextTarget = firstChild.getTarget().getName();
                    } else {
                        nextTarget = FormatUtil.getFileName(firstChildPath, File.separatorChar, true);
                    }
                }
            }

            // After a move, each top-level entry is walked so that moved items lose cached
            // thumbnails and their parent listings are invalidated.
            if (titleRes == R.string.menu_move) {
                for (int i = 0; i < rootNode.getChildCount(); i++) {
                    applyNode((TreeNode) rootNode.getChild(i));
                }
            }
        }

        // Selection mode is turned off before the reload so the new listing is not drawn with
        // stale checkboxes.
        fragment.setSelectMode(false);

        // Search mode has no single folder to reload. A move therefore deletes moved top-level
        // sources from the results and updates the status bar, while other operations only redraw
        // the adapter.
        if (refreshAll) {
            if (!fragment.searchMode) {
                fragment.loadPath(fragment.filePresenter.getCurrentPath(), false, true);
            } else {
                if (titleRes == R.string.menu_move && this.rootNode != null && this.rootNode.getRoot() != null) {
                    TreeNode rootNode = (TreeNode) this.rootNode.getRoot();
                    for (int i = 0; i < rootNode.getChildCount(); i++) {
                        TreeNode treeNode = (TreeNode) rootNode.getChild(i);
                        // flag 1 marks an entry that was moved
                        if (treeNode.getFlags() == 1) {
                            FileItem fileItem = (FileItem) treeNode.getSource();
                            fragment.filePresenter.deleteItem(fileItem.getPath(), true);
                        }
                    }
                    fragment.adapter.notifyDataSetChanged();
                    fragment.adapter.notifyDataSetInvalidated();
                    fragment.updateStatusBar();

                } else {
                    fragment.adapter.notifyDataSetChanged();
                    fragment.adapter.notifyDataSetInvalidated();
                }
            }
        } else {
            // Passing nextTarget makes the reload reveal the first result. Without a summary tree,
            // or when the root has no children, a plain reload is done instead.
            if (nextTarget != null) {
                fragment.loadPath(fragment.filePresenter.getCurrentPath(), false, nextTarget);
            } else {
                fragment.loadPath(fragment.filePresenter.getCurrentPath(), false, true);
            }
        }
    }

    /**
     * Walks the node depth-first. For each moved entry (flag 1) it drops the cached thumbnail of
     * images and videos and invalidates the parent listing, and the search listing in search mode.
     * Entries with flag 0 are descended into.
     */
    private void applyNode(final TreeNode pathInfo) {
        if (pathInfo == null) {
            return;
        }

        // flag 1 marks a moved entry (a folder only once its emptied source is gone); 0 a folder
        // that stays, whose entries are checked one by one
        if (pathInfo.getFlags() == 1) {
            FileItem fileItem = (FileItem) pathInfo.getSource();
            // Only images and videos have cached thumbnails, so only those are evicted from
            // thumbnailCache.
            String ext = fileItem.getExtension().toLowerCase();
            if (FileUtil.imageExtensions.contains(ext) || FileUtil.videoExtensions.contains(ext)) {
                if (fragment.thumbnailCache != null) {
                    fragment.thumbnailCache.remove(fileItem);
                }
            }

            // The parent folder's cached listing is invalidated because the moved entry no longer
            // belongs there.
            String parent = FormatUtil.getParentPath(fileItem.getPath(), File.separatorChar);
            fragment.filePresenter.expandFolder(parent);

            if (fragment.searchMode) {
                fragment.filePresenter.selectByName(parent);
            }
        } else if (pathInfo.getFlags() == 0) {
            // Flag-1 children are handled inline and flag-0 children are walked recursively; any
            // other flag value is skipped.
            for (int i = 0; i < pathInfo.getChildCount(); i++) {
                TreeNode childNode = (TreeNode) pathInfo.getChild(i);
                if (childNode.getFlags() == 1) {
                    FileItem fileItem = (FileItem) childNode.getSource();
                    String ext = fileItem.getExtension().toLowerCase();
                    if (FileUtil.imageExtensions.contains(ext) || FileUtil.videoExtensions.contains(ext)) {
                        if (fragment.thumbnailCache != null) {
                            fragment.thumbnailCache.remove(fileItem);
                        }
                    }

                    String parent = FormatUtil.getParentPath(fileItem.getPath(), File.separatorChar);
                    fragment.filePresenter.expandFolder(parent);

                    if (fragment.searchMode) {
                        fragment.filePresenter.selectByName(parent);
                    }

                } else if (childNode.getFlags() == 0) {
                    applyNode(childNode);
                }
            }
        }
    }

    @Override
    public void onShare(Object section) {

    }

    @Override
    public void onOpen(Object newFileId) {

    }

    // Task finished.
    @Override
    public void onRename(Object result) {
        // The bar is filled to its maximum before dismissal, so a task whose last progress report
        // rounded below 100 still ends full.
        if (getProgressDialog() != null) {
            getProgressDialog().setProgress(getProgressDialog().getMax());
        }

        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }

        fragment.exitPasteMode();

        // With refreshAll the selection is kept, because the full refresh in c() works without a
        // target entry.
        if (!refreshAll) {
            fragment.selectedItems.clear();
        }
        c();
    }

    // Task failed with an error code.
    @Override
    public void onSelect(final int returnCode) {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }

        // Maps the task's return code to a string resource for the error dialog body.
        int message = ErrorCodes.getErrorMessageId(returnCode);

        final String title = String.format(fragment.getString(R.string.dialog_title_task_fail_template),
                fragment.getString(titleRes));
        // The error dialog is shown before paste mode is left and the listing refreshed, so the
        // refresh in c() runs beneath it.
        fragment.showErrorDialog(title, fragment.getString(message), null);

        fragment.exitPasteMode();

        if (!refreshAll) {
            fragment.selectedItems.clear();
        }

        c();
    }

    // Task cancelled.
    @Override
    public void onDelete(Object result) {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }

        String message = fragment.getActivity().getString(R.string.toast_cancel);
        // A non-zero toastRes replaces the generic cancel text with an operation-specific one.
        if (toastRes != 0) {
            message = fragment.getActivity().getString(toastRes);
        }
        Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();

        fragment.exitPasteMode();

        if (!refreshAll) {
            fragment.selectedItems.clear();
        }

        c();
    }

    // The root summary, once the task has counted its items.
    @Override
    public void onCopy(Object section) {
        // Only stored here; the tree is read later in c() once the task ends.
        rootNode = (TransferProgress) section;
    }

    // The name of the entry being handled.
    @Override
    public void onCompare(final Object section, final Object subSection) {
        if (getProgressDialog() != null) {
            getProgressDialog().setMessage(((Section) subSection).getSource().getName());
        }
    }

    // Progress after an entry.
    @Override
    public void onMove(final Object summary, final Object subSection) {
        Summary section = (Summary) summary;
        // Float division avoids integer truncation; for example, 512 processed of 2048 total gives
        // 0.25 × 100 = 25.
        int percentage = Math.round(((float) section.getProcessedBytes() / (float) section.getTotalSize()) * 100);
        // %1s and %2s are minimum field widths, not argument indexes, so the processed and total
        // sizes print in order.
        String progressStatus = String.format("%1s/%2s",
                FormatUtil.formatFileSize(section.getProcessedBytes()),
                FormatUtil.formatFileSize(section.getTotalSize()));
        if (getProgressDialog() != null) {
            getProgressDialog().setProgressWithText(percentage, progressStatus);
        }
    }

    // Progress reported by the task itself.
    @Override
    public void onPaste(final Object summary, final Object subSection) {
        Summary section = (Summary) summary;
        // Computed the same way as in onMove, so both callbacks drive the same bar and text.
        int percentage = Math.round(((float) section.getProcessedBytes() / (float) section.getTotalSize()) * 100);
        String progressStatus = String.format("%1s/%2s",
                FormatUtil.formatFileSize(section.getProcessedBytes()),
                FormatUtil.formatFileSize(section.getTotalSize()));
        if (getProgressDialog() != null) {
            getProgressDialog().setProgressWithText(percentage, progressStatus);
        }
    }
}
