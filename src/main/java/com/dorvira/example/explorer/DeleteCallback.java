/*
 * Maps the callbacks of a delete operation onto a progress dialog. onStart shows the dialog,
 * onCopy sets its maximum to the total count, onCompare shows the current source name, and onPaste
 * moves the bar by the files done. Completion (onRename), failure (onSelect) and cancellation
 * (onDelete) each dismiss the dialog and then run deleteSelected, which leaves select mode and
 * refreshes the view for the items list. The dialog field is null until onStart assigns it, and
 * each callback that touches it checks for null first.
 */
package com.dorvira.example.explorer;

import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.dialog.ProgressDialogFragment;
import com.dorvira.example.dialog.ProgressDialog;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Section;
import com.dorvira.lib.baseexplorer.b.Summary;
import com.dorvira.lib.baseexplorer.c.ExtendedActionHandler;

import java.io.File;
import java.util.List;

class DeleteCallback implements ExtendedActionHandler {
    private List items;
    private String targetPath;
    final ExplorerFragment host;

    private ProgressDialogFragment dialog;

    /**
     * Returns null while no dialog fragment exists, so callers test the result before each use.
     */
    private ProgressDialog currentDialog() {
        return (dialog == null) ? null : (ProgressDialog) dialog.getDialog();
    }

    public DeleteCallback(ExplorerFragment host, List items, String path) {
        this.host = host;
        this.items = items;
        this.targetPath = path;
    }

    @Override
    public void onStart() {
        dialog = host.showProgressDialog(host.getActivity().getString(R.string.dialog_delete_title),
                host.getActivity().getString(R.string.dialog_delete_message), 0);
    }

    /**
     * Runs after success, failure and cancel alike, so the view is refreshed for whatever was
     * actually removed before the operation stopped.
     */
    private void deleteSelected() {
        host.setSelectMode(false);

        // Every element must be a FileItem. Each item's parent path is passed to expandFolder.
        for (int i = 0; i < items.size(); i++) {
            FileItem item = (FileItem) items.get(i);
            String deleteTo = FormatUtil.getParentPath(item.getPath(), File.separatorChar);

            host.filePresenter.expandFolder(deleteTo);
            // In search mode, results are updated in place and the adapter is refreshed instead
            // of navigating.
            if (host.searchMode) {
                host.filePresenter.deleteItem(item.getPath(), true);
                host.filePresenter.selectByName(deleteTo);
            }
        }

        // Outside search mode an empty targetPath goes back through onBackPressed; any other value
        // is reloaded through forgetAndLoad.
        if (!host.searchMode) {
            if (targetPath.isEmpty()) {
                host.onBackPressed();
            } else {
                host.forgetAndLoad(targetPath, false, true);
            }
        } else {
            // Both adapter notifications are sent and the status bar is updated, so the edited
            // search results and their counts are redrawn.
            host.adapter.notifyDataSetChanged();
            host.adapter.notifyDataSetInvalidated();

            host.updateStatusBar();
        }
    }

    // Delete finished.
    @Override
    public void onRename(Object opCode) {
        if (currentDialog() != null) {
            // Fills the bar to its maximum so the dialog shows as complete before it closes.
            currentDialog().setProgress(currentDialog().getMax());
        }

        if (dialog != null) {
            // dismissAllowingStateLoss lets the dismissal go through even after the activity has
            // saved its state, where a plain dismiss would throw.
            dialog.dismissAllowingStateLoss();
        }

        deleteSelected();
    }

    // Delete failed with an error code.
    @Override
    public void onSelect(int errorCode) {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }

        int titleId, messageId;

        titleId = R.string.dialog_title_delete_fail;
        messageId = ErrorCodes.getErrorMessageId(errorCode);

        host.showErrorDialog(host.getString(titleId), host.getString(messageId), null);
        // Refreshing after the error dialog is shown still reflects any items removed before the
        // failure.
        deleteSelected();
    }

    // Delete cancelled.
    @Override
    public void onDelete(Object opCode) {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }

        Toast.makeText(host.getActivity(), host.getActivity().getString(R.string.toast_cancel_delete), Toast.LENGTH_SHORT).show();
        deleteSelected();
    }

    @Override
    public void onOpen(Object target) {

    }

    @Override
    public void onCopy(Object summary) {
        if (currentDialog() != null) {
            // The item count becomes the bar's maximum, and onPaste reports progress against it.
            currentDialog().setMax((int) ((Summary) summary).getTotalCount());
            // Resets the bar for a new run; for example, with a total of 10, a later onPaste
            // reporting 3 files shows 3 of 10.
            currentDialog().setProgress(0);
        }
    }

    @Override
    public void onCompare(Object summary, Object section) {
        if (currentDialog() !=null) {
            // Shows the name of the source item now being processed.
            currentDialog().setMessage(((Section) section).getSource().getName());
        }
    }

    @Override
    public void onPaste(Object summary, Object section) {
        if (currentDialog() != null) {
            // Progress is the count of items done, on the same scale as the maximum set in
            // onCopy.
            currentDialog().setProgress((int) ((Summary) summary).getFileCount());
        }
    }

    @Override
    public void onMove(Object summary, Object section) {

    }

    @Override
    public void onShare(Object summary) {

    }
}
