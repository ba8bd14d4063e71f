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

/**
 * Checks the name entered in the rename dialog before renaming.
 */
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

    /**
     * Reads the isdir, oldname and parent keys.
     */
    public RenameCallback2(ExplorerFragment host, Bundle args) {
        this.host = host;
        this.isDir = args.getBoolean("isdir");
        this.oldName = args.getString("oldname");
        this.parent = args.getString("parent");
    }

    @Override
    public void onConfirmed(DialogFragment dialog, String newItemName) {
        // Apart from the exact and case-only cases, nothing happens without a selected item, and
        // the dialog stays open.
        FileItem item = (FileItem) host.fileManager.getSelectedItem();

        // An identical name closes the dialog without renaming.
        if (newItemName.compareTo(oldName) == 0) {
            dialog.dismiss();
            host.setControlsEnabled(false);
        } else if (newItemName.compareToIgnoreCase(oldName) == 0) {
            dialog.dismiss();
            host.performRename(parent, oldName, newItemName);
        } else {
            if (item != null) {
                boolean isExists = false;
                // With hasSelectAll, FileUtil.fileExists checks the bare name. Otherwise the file
                // manager's entries are checked.
                if (host.hasSelectAll) {
                    isExists = FileUtil.fileExists(newItemName);
                } else {
                    isExists = host.fileManager.isNameTaken(newItemName, true);
                }

                // On a clash the edit dialog stays open, and the prompt's OK returns to it.
                if (isExists) {
                    String message = host.getString(R.string.dialog_error_rename_exist_name);
                    host.showConfirmDialog(host.getActivity().getString(R.string.dialog_error_title), message, 0, (new PickNameListener(host, (EditDialogFragment) dialog, SelectMode.SELECT_NAME)), ButtonType.OK.getValue());
                } else {
                    dialog.dismiss();

                    // Folders and renames that keep the extension go to performRename. An
                    // extension change goes through renameFile.
                    if (isDir || FormatUtil.isSameExtension(oldName, newItemName)) {
                        host.performRename(parent, oldName, newItemName);
                    } else {
                        host.renameFile(parent, oldName, newItemName);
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
