/*
 * Positive-button handler for the unsupported-file warning. After the base dismiss handling, it
 * rebuilds the file path from the FileOpenHandler's path and name and passes it to the fragment's
 * openWith.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.app.DialogFragment;

import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.example.util.FormatUtil;

import java.io.File;

class UnsupportedFileDialogListener
extends DismissingListener {
    final FileOpenHandler parent;

    UnsupportedFileDialogListener(FileOpenHandler fileOpenHandler) {
        this.parent = fileOpenHandler;
    }

    @Override
    public void onPositive(DialogFragment dialogFragment) {
        super.onPositive(dialogFragment);
        String filePath = FormatUtil.joinPath(this.parent.path, this.parent.name, File.separatorChar);
        this.parent.fragment.openWith(filePath);
    }
}
