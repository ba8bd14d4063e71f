/*
 * Copies the path text currently shown in the property dialog to the clipboard under the label
 * "File path" and confirms with a short toast. The dialog attaches it only when a single parent
 * path is on screen.
 */
package com.dorvira.example.dialog;

import android.content.ClipData;
import android.view.View;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;

class CopyPathClickListener implements View.OnClickListener {
    final FilePropertyDialog dialog;

    CopyPathClickListener(FilePropertyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.clipboardManager
                .setPrimaryClip(ClipData.newPlainText("File path", this.dialog.filePathView.getText().toString()));

        Toast.makeText(this.dialog.getActivity(), R.string.dialog_property_file_copy_path_complete, Toast.LENGTH_SHORT)
                .show();
    }
}
