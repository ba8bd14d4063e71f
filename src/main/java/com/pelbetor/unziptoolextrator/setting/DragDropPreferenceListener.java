/*
 * Keeps the drag-and-drop preference summary in step with the chosen value by finding its index in
 * values and showing summaries at that index; every path returns true, so the new value is always
 * accepted and stored.
 */
package com.pelbetor.unziptoolextrator.setting;

import android.preference.Preference;

class DragDropPreferenceListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment owner;
    final String[] values;
    final String[] summaries;

    DragDropPreferenceListener(SettingsFragment owner, String[] values, String[] summaries) {
        this.owner = owner;
        this.values = values;
        this.summaries = summaries;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(newValue != null) {
            String newDragNDropType = (String)newValue;
            for(int i = 0; i < values.length; i++) {
                // With no matching value the old summary stays in place.
                if(newDragNDropType.compareTo(values[i]) == 0) {
                    owner.dragDropPref.setSummary(summaries[i]);
                    break;
                }
            }
        }

        return true;
    }
}
