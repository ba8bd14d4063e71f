/*
 * ListPreference whose dialog uses a custom layout with a single-choice radio list and no buttons,
 * so tapping an entry saves it at once and closes the dialog. onPrepareDialogBuilder records the
 * current index and clears the builder's title and buttons. onCreateDialogView fills in the custom
 * title and the list. onItemClick then passes the chosen position to onDialogClosed by simulating
 * a positive click.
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

public class ThemedCheckListPreference extends ListPreference implements AdapterView.OnItemClickListener {
    private CharSequence dialogTitleText;

    /**
     * Index into the entry values to save. It is -1 when the current value matches no entry, which
     * onDialogClosed treats as nothing to save.
     */
    private int selectedIndex;

    public ThemedCheckListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedCheckListPreference(Context context) {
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
        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), R.layout.btn_radio, getEntries()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // findIndexOfValue gives -1 for an unset or unknown value, which leaves no row checked.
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
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        selectedIndex = position;
        // The simulated positive click makes the base class pass positiveResult true to
        // onDialogClosed once the dialog is dismissed. For example, tapping the third row saves
        // entryValues[2].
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

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // Tapping outside the dialog closes it without saving, because no positive click is
        // recorded.
        getDialog().setCanceledOnTouchOutside(true);
    }
}
