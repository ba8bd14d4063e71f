/*
 * Validates and saves the favorite when OK is clicked. The path must normalize to an existing
 * location and be either a directory or a file whose name FormatUtil counts as an archive.
 * Failures show a toast and leave the dialog open.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.File;

class FavoriteSaveClickListener implements View.OnClickListener {
    final FavoriteShowListener showListener;

    FavoriteSaveClickListener(FavoriteShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        String name = this.showListener.dialog.nameEdit.getText().toString();
        String path = this.showListener.dialog.pathEdit.getText().toString();
        path = path.trim();
        // normalizePath returns "" for relative, nonexistent and above-root paths alike, and all
        // of them get the same not-exist message.
        path = this.showListener.dialog.normalizePath(path);
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this.showListener.dialog.getActivity(), R.string.error_file_not_exist_favoraite, Toast.LENGTH_SHORT).show();
        } else {
            String fileName = FormatUtil.getFileName(path, File.separatorChar, true);
            // An existing path that is neither a directory nor an archive name gets the
            // not-supported message instead.
            if (FileUtil.isDirectory2(path) || FormatUtil.isArchiveFile(fileName)) {
                InputMethodManager imm = (InputMethodManager) this.showListener.dialog.getActivity().getSystemService("input_method");
                imm.hideSoftInputFromWindow(this.showListener.dialog.nameEdit.getWindowToken(), 0);
                // The fields are updated before onConfirm, so the listener and any later
                // recreation see the normalized path; for example, "/a//b/" is saved as "/a/b".
                this.showListener.dialog.favoritePath = path;
                this.showListener.dialog.name = name;
                this.showListener.dialog.listener.onConfirm(this.showListener.dialog, this.showListener.dialog.name, this.showListener.dialog.favoritePath);
            } else {
                Toast.makeText(this.showListener.dialog.getActivity(), R.string.error_file_not_support_favoraite, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
