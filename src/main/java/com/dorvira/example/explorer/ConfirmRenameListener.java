/*
 * Carries one pending rename (parent folder, old name, new name) for a confirm dialog. Positive
 * dismisses the dialog and asks the host to rename; negative and neutral dismiss it and leave
 * select mode.
 */
package com.dorvira.example.explorer;

import android.app.DialogFragment;
import android.os.Bundle;

import com.dorvira.example.dialog.ConfirmListener;

class ConfirmRenameListener implements ConfirmListener {
    final ExplorerFragment host;

    public String parent, oldName, newName;

    public ConfirmRenameListener(ExplorerFragment host, String parent, String oldName, String newName) {
        this.host = host;
        this.parent = parent;
        this.oldName = oldName;
        this.newName = newName;
    }

    /**
     * Rebuilds the same state from a Bundle with keys "parent", "oldname" and "newname"; a missing
     * key leaves its field null, and that null reaches renameFile on confirm.
     */
    public ConfirmRenameListener(ExplorerFragment host, Bundle args) {
        this.host = host;

        this.parent = args.getString("parent");
        this.oldName = args.getString("oldname");
        this.newName = args.getString("newname");
    }


    @Override
    public void onPositive(DialogFragment dialog) {
        dialog.dismiss();
        host.renameFile(parent, oldName, newName);
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        dialog.dismiss();
        host.setSelectMode(false);
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        onNegative(dialog);
    }
}
