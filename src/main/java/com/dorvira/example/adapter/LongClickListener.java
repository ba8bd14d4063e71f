/*
 * Makes a long press on a row's checkbox check it; it never unchecks it.
 */
package com.dorvira.example.adapter;

import android.view.View;
import android.widget.CheckBox;

class LongClickListener implements View.OnLongClickListener {
    final FileListAdapter adapter;
    final CheckBox checkBox;

    LongClickListener(FileListAdapter adapter, CheckBox checkBox) {
        this.adapter = adapter;
        this.checkBox = checkBox;
    }

    @Override
    public boolean onLongClick(View v) {
        checkBox.setChecked(true);
        // Returning false leaves the long press unconsumed, so other handlers still receive it.
        return false;
    }
}
