/*
 * ListPreference whose dialog shows plain text rows in a custom layout with no buttons, so one tap
 * on an entry saves it and closes the dialog. onPrepareDialogBuilder records the current index and
 * clears the builder's title and buttons. onCreateDialogView fills in the custom title and the
 * list. onItemClick then passes the tapped position to onDialogClosed by simulating a positive
 * click before dismissing.
 */
package com.pelbetor.unziptoolextrator.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;

public class ThemedListPreference extends ListPreference implements AdapterView.OnItemClickListener {
    private CharSequence dialogTitleText;

    /**
     * Index into the entry values to save. It is -1 when the current value matches no entry, which
     * onDialogClosed treats as nothing to save.
     */
    private int selectedIndex;

    public ThemedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedListPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateDialogView() {
        View dialogView = View.inflate(getContext(), R.layout.dialog_settings_updatetime, null);

        dialogTitleText = getDialogTitle();
        // Falls back to the preference title when no separate dialog title is set.
        if (dialogTitleText == null) {
            dialogTitleText = getTitle();
        }
        ((TextView) dialogView.findViewById(R.id.title)).setText(dialogTitleText);
        ((TextView) dialogView.findViewById(R.id.message)).setVisibility(View.GONE);
        dialogView.findViewById(R.id.messagePanel).setVisibility(View.GONE);

        ListView listView = (ListView) dialogView.findViewById(android.R.id.list);
        // Rows use the app's simple_list_item_1 layout, with the text placed in its text1 view.
        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                R.layout.simple_list_item_1, R.id.text1, getEntries()));
        listView.setItemChecked(findIndexOfValue(getValue()), true);
        listView.setOnItemClickListener(this);

        return dialogView;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
        // Without entries or entry values the standard dialog setup is kept.
        if (entries == null || entryValues == null) {
            super.onPrepareDialogBuilder(builder);
        } else {
            selectedIndex = findIndexOfValue(getValue());
            // With the title and both buttons cleared, only the custom view's own title and list
            // remain.
            builder.setTitle((CharSequence) null);
            builder.setPositiveButton((CharSequence) null, null);
            builder.setNegativeButton((CharSequence) null, null);
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // Tapping outside the dialog closes it without saving, because no positive click is
        // recorded.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // The simulated positive click makes the base class pass positiveResult true to
        // onDialogClosed on dismiss. For example, tapping the first row saves entryValues[0].
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[selectedIndex].toString();
            // The change listener can reject the new value, in which case the stored value stays
            // as it was.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }
}
