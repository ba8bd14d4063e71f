/*
 * Confirm-button handler for the file name dialog. It reads the text field from the fragment's
 * view, stores the trimmed text on the fragment, and passes that same trimmed value to the
 * fragment's listener.
 */
package com.dorvira.example.dialog;

import android.view.View;
import android.widget.EditText;

import com.pelbetor.unziptoolextrator.R;

class ConfirmClickListener implements View.OnClickListener {
    final InputShowListener showListener;

    ConfirmClickListener(InputShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View clickView) {
        EditText editFile = (EditText) showListener.fragment.view
                .findViewById(R.id.dialog_view_filename);
        String filename = editFile.getText().toString();
        // The name is trimmed before the listener sees it, so "  a.txt " is delivered as "a.txt"
        // and an entry of only spaces arrives as an empty string.
        showListener.fragment.fileName = filename.trim();

        showListener.fragment.listener.onConfirmed(showListener.fragment, showListener.fragment.fileName);
    }
}
