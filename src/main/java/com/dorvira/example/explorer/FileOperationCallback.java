/*
 * Reports the outcome of a rename (operation 1) or new-folder (operation 2) run by the presenter;
 * path is the item's old path, used to find its entry among search results. onStart shows the
 * progress bar, onRename handles success, onSelect shows an error dialog titled for the operation,
 * and onDelete hides the bar and shows a cancel toast. On success outside search mode the current
 * folder is reloaded, while in search mode a rename edits the results in place.
 */
package com.dorvira.example.explorer;

import android.view.View;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;

import java.io.File;

class FileOperationCallback implements ActionHandler {
    final ExplorerFragment host;

    private String path;
    private int operation;

    public FileOperationCallback(ExplorerFragment host, String path, int operation) {
        this.host = host;

        this.operation = operation;
        this.path = path;
    }

    @Override
    public void onStart() {
        host.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOpen(Object target) {

    }

    @Override
    public void onRename(Object item) {
        // Select mode is left only outside search mode; in search mode the selection stays.
        if (!host.searchMode) {
            host.setSelectMode(false);
        }

        host.progressBar.setVisibility(View.GONE);

        if (!host.searchMode) {
            // A null node passes an empty name to loadPath.
            String newPath = (item != null) ? ((Node) item).getName() : "";
            // Reloads the current folder and passes along the node's name.
            host.loadPath(host.filePresenter.getCurrentPath(), false, newPath);
        } else {
            // 1: rename
            if (operation == 1) {
                // In search mode only operation 1 changes the results, and any other operation
                // just hides the bar. The cast means a rename in search mode must report a
                // FileItem.
                FileItem renamedItem = (FileItem) item;
                String filter = host.adapter.getFilterText();
                String itemName = renamedItem.getName();

                // Case-insensitive substring test against the search text. For example, filter
                // "rep" matches "Report.txt", so the result at path takes the new path. Otherwise
                // the result at path is dropped.
                if (itemName.toLowerCase().indexOf(filter.toLowerCase()) != -1) {
                    // Replaces the old path with the renamed item's new path inside the search
                    // results.
                    host.filePresenter.renameItem(path, renamedItem.getPath(), true);
                } else {
                    host.filePresenter.deleteItem(path, true);
                }

                // The renamed item's parent path is then passed to expandFolder.
                String oldParentPath = FormatUtil.getParentPath(renamedItem.getPath(), File.separatorChar);
                host.filePresenter.expandFolder(oldParentPath);

                // Both notifications and the status bar update redraw the changed results and
                // their counts.
                host.adapter.notifyDataSetChanged();
                host.adapter.notifyDataSetInvalidated();

                host.updateStatusBar();
            }
        }
    }

    @Override
    public void onSelect(int errorCode) {
        int messageId = ErrorCodes.getErrorMessageId(errorCode);
        // This generic title stays when operation is neither 1 nor 2.
        String title = host.getString(R.string.dialog_error_title);

        // 1: rename, 2: new folder
        if (operation == 1) {
            title = host.getString(R.string.dialog_title_rename_fail);
        } else if (operation == 2) {
            title = host.getString(R.string.dialog_title_newfolder_fail);
        }

        // The current path is passed to the error dialog only outside search mode.
        if (host.searchMode) {
            host.showErrorDialog(title, host.getString(messageId), null);
        } else {
            host.showErrorDialog(title, host.getString(messageId), host.filePresenter.getCurrentPath());
        }
    }

    @Override
    public void onDelete(Object item) {
        host.progressBar.setVisibility(View.GONE);

        // Any other operation value falls back to the generic cancel text.
        String message = host.getActivity().getString(R.string.toast_cancel);

        if (operation == 2) {
            message = host.getActivity().getString(R.string.toast_cancel_add_folder);
        } else if (operation == 1) {
            message = host.getActivity().getString(R.string.toast_cancel_rename);
        }

        Toast.makeText(host.getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
