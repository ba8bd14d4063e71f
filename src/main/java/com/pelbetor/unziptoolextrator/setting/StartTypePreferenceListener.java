/*
 * Keeps the start-type list summary in step with the chosen value by finding its index in values
 * and showing summaries at that index; every path returns true, so the list always stores the new
 * value.
 */
package com.pelbetor.unziptoolextrator.setting;

import android.preference.Preference;

class StartTypePreferenceListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment owner;
    final String[] values;
    final String[] summaries;

    StartTypePreferenceListener(SettingsFragment owner, String[] values, String[] summaries) {
        this.owner = owner;
        this.values = values;
        this.summaries = summaries;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(newValue != null) {
            String newStartType = (String)newValue;
            for(int i = 0; i < values.length; i++) {
                // With no matching value the summary is left unchanged.
                if(newStartType.compareTo(values[i]) == 0) {
                    owner.startTypePref.setSummary(summaries[i]);
                    break;
                }
            }
        }
        return true;
    }
}
