/*
 * Tracks the destination radio choice as a current and a previous id, and hides the picked-path
 * label whenever any option other than select-folder is checked.
 */
package com.pelbetor.unziptoolextrator.compressdialog;

import android.view.View;
import android.widget.RadioGroup;

import com.pelbetor.unziptoolextrator.R;

class DirTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final DecompressDialog dialog;

    DirTypeChangeListener(DecompressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The old current id moves into previousCheckedId, so onActivityResult can revert to it
        // after a cancelled pick.
        dialog.previousCheckedId = dialog.checkedId;
        dialog.checkedId = dialog.dirTypeGroup.getCheckedRadioButtonId();
        if (dialog.checkedId != R.id.rgDirSelect)
            dialog.dirSelectText.setVisibility(View.GONE);
    }
}
