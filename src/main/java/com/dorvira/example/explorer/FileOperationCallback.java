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

/**
 * Reports results for rename (operation 1) and new folder (operation 2). Other codes get the
 * generic title and message.
 */
class FileOperationCallback implements ActionHandler<Node> {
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
        // onRename and onDelete hide this again, but onSelect does not.
        host.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOpen(Object target) {

    }

    @Override
    public void onRename(Node item) {
        // Controls are left as they are while a search is active.
        if (!host.isSearchActive()) {
            host.setControlsEnabled(false);
        }

        host.progressBar.setVisibility(View.GONE);

        if (!host.hasSelectAll) {
            // A null node passes an empty name to navigateTo.
            String newPath = (item != null) ? item.getName() : "";
            host.navigateTo(host.fileManager.getCurrentPath(), false, newPath);
        } else {
            // 1: rename
            if (operation == 1) {
                FileItem renamedItem = (FileItem) item;
                String filter = host.adapter.getSearchText();
                String itemName = renamedItem.getName();

                // Case-insensitive substring test against the search text. For example, filter
                // "rep" matches "Report.txt", so the item is added under path. Otherwise the entry
                // at path is updated.
                if (itemName.toLowerCase().indexOf(filter.toLowerCase()) != -1) {
                    host.fileManager.addChildPath(path, renamedItem.getPath(), true);
                } else {
                    host.fileManager.updateEntry(path, true);
                }

                // The renamed item's parent path is then passed to removePath.
                String oldParentPath = FormatUtil.getParentPath(renamedItem.getPath(), File.separatorChar);
                host.fileManager.removePath(oldParentPath);

                host.adapter.notifyDataSetChanged();
                host.adapter.notifyDataSetInvalidated();

                host.refreshListView();
            }
        }
    }

    @Override
    public void onSelect(int errorCode) {
        // The title defaults to the generic error title, and the operation code can replace it.
        int messageId = ErrorCodes.getErrorMessageId(errorCode);
        String title = host.getString(R.string.dialog_error_title);

        // 1: rename, 2: new folder
        if (operation == 1) {
            title = host.getString(R.string.dialog_title_rename_fail);
        } else if (operation == 2) {
            title = host.getString(R.string.dialog_title_newfolder_fail);
        }

        // The current path is passed to the error dialog only when hasSelectAll is false.
        if (host.hasSelectAll) {
            host.showErrorDialog(title, host.getString(messageId), null);
        } else {
            host.showErrorDialog(title, host.getString(messageId), host.fileManager.getCurrentPath());
        }
    }

    @Override
    public void onDelete(Node item) {
        // Shows a cancel toast whose text depends on the operation code.
        host.progressBar.setVisibility(View.GONE);

        String message = host.getActivity().getString(R.string.toast_cancel);

        if (operation == 2) {
            message = host.getActivity().getString(R.string.toast_cancel_add_folder);
        } else if (operation == 1) {
            message = host.getActivity().getString(R.string.toast_cancel_rename);
        }

        Toast.makeText(host.getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
