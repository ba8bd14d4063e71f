/*
 * Checks the new name from a rename dialog before renaming. An unchanged name closes the dialog
 * and leaves select mode, and a change only in letter case renames directly with no existence
 * check. Otherwise a name that already exists raises an error over the still-open edit dialog. A
 * free name renames at once for folders or same-extension files, or first asks to confirm an
 * extension change. Fields come from arguments or a Bundle with keys "isdir", "oldname" and
 * "parent".
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;
import android.os.Bundle;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.EditDialogFragment;
import com.dorvira.example.dialog.InputDialogCallback;
import com.dorvira.example.dialog.SelectMode;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.File;

class RenameCallback2 implements InputDialogCallback {
    final ExplorerFragment host;

    public boolean isDir;
    public String oldName;
    public String parent;

    public RenameCallback2(ExplorerFragment host, boolean isFolder, String name, String folder) {
        this.host = host;
        this.isDir = isFolder;
        this.oldName = name;
        this.parent = folder;
    }

    public RenameCallback2(ExplorerFragment host, Bundle args) {
        this.host = host;
        this.isDir = args.getBoolean("isdir");
        this.oldName = args.getString("oldname");
        this.parent = args.getString("parent");
    }

    @Override
    public void onConfirmed(DialogFragment dialog, String newItemName) {
        FileItem item = (FileItem) host.filePresenter.getRootItem();

        // Example with old name "a.txt": typing "a.txt" takes this branch, and "A.TXT" takes the
        // next one and renames without checking for an existing name.
        if (newItemName.compareTo(oldName) == 0) {
            dialog.dismiss();
            host.setSelectMode(false);
        } else if (newItemName.compareToIgnoreCase(oldName) == 0) {
            dialog.dismiss();
            host.renameFile(parent, oldName, newItemName);
        } else {
            // With no root item nothing happens and the dialog stays open.
            if (item != null) {
                boolean isExists = false;
                // In search mode, FileUtil.fileExists checks the name in the item's own folder.
                // Otherwise the presenter's entries are checked.
                if (host.searchMode) {
                    isExists = FileUtil.fileExists(FormatUtil.appendSeparator(parent, File.separatorChar) + newItemName);
                } else {
                    isExists = host.filePresenter.hasName(newItemName, true);
                }

                if (isExists) {
                    String message = String.format(host.getString(R.string.dialog_error_rename_exist_name), newItemName);
                    // The edit dialog is not dismissed, so the name can be corrected; on OK,
                    // PickNameListener calls selectName on it with SELECT_NAME.
                    host.showErrorAfterEdit(host.getActivity().getString(R.string.dialog_error_title), message, 0, (new PickNameListener(host, (EditDialogFragment) dialog, SelectMode.SELECT_NAME)), ButtonType.OK.getValue());
                } else {
                    dialog.dismiss();

                    // Folders and renames that keep the extension go to renameFile. An extension
                    // change is confirmed first.
                    if (isDir || FormatUtil.isSameExtension(oldName, newItemName)) {
                        host.renameFile(parent, oldName, newItemName);
                    } else {
                        host.showNotifyChangeExtDialog(parent, oldName, newItemName);
                    }
                }
            }
        }
    }

    @Override
    public void onCancelled(DialogFragment dialog) {
        dialog.dismiss();
    }
}
