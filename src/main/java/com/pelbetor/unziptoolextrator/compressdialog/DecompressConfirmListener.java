/*
 * Collects the decompress dialog's choices when the confirm button is clicked, stores the
 * new-archive-name checkbox state, and passes everything to the callback.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;

class DecompressConfirmListener implements View.OnClickListener {
    final DecompressShowListener showListener;

    DecompressConfirmListener(DecompressShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        // The archive default encoding is used when the format shows no encoding list, or when the
        // spinner position lies past the end of iconvEncodings.
        String encoding = ExplorerArchive.defaultEncoding();
        if (this.showListener.dialog.iconvEncodings != null) {
            int index = this.showListener.dialog.encodingSpinner.getSelectedItemPosition();
            if (this.showListener.dialog.iconvEncodings.length > index)
                encoding = this.showListener.dialog.iconvEncodings[index];
        }

        // The checkbox state is stored so the next dialog opens with the same choice; commit
        // writes synchronously.
        this.showListener.dialog.preferences.edit().putBoolean(this.showListener.dialog.getString(R.string.key_decompress_new_archive_name), this.showListener.dialog.newArchiveNameCheck.isChecked()).commit();

        // The container option is the raw view id of the checked radio button, so receivers must
        // compare it against the layout's ids.
        int destOption = this.showListener.dialog.dirTypeGroup.getCheckedRadioButtonId();

        showListener.dialog.callback.onDecompressConfirmed(this.showListener.dialog, this.showListener.dialog.batchMode
                , destOption
                , this.showListener.dialog.newArchiveNameCheck.isChecked()
                , this.showListener.dialog.selectedDestPath
                , encoding);
    }
}
