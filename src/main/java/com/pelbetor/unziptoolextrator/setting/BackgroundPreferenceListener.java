/*
 * Reacts to a change of the background list preference in SettingsFragment. The first entry is
 * accepted at once with a new summary and a toast. The second entry opens the system image picker
 * and rejects the change, so SettingsFragment.onActivityResult (request code 100) stores the value
 * only after the picked image is saved. Any other matching entry, or no match, is accepted without
 * touching the summary.
 */
package com.pelbetor.unziptoolextrator.setting;

import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;

class BackgroundPreferenceListener implements Preference.OnPreferenceChangeListener{
    final SettingsFragment owner;
    /**
     * Parallel to summaries: the index of the chosen value in this array selects the label shown.
     */
    final String[] values;
    final String[] summaries;

    BackgroundPreferenceListener(SettingsFragment owner, String[] values, String[] summaries) {
        this.owner = owner;
        this.values = values;
        this.summaries = summaries;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if(newValue != null) {
            String newStartType = (String)newValue;
            for(int i = 0; i < values.length; i++) {
                if (newStartType.compareTo(values[i]) == 0) {
                    if (i == 0) {
                        owner.backgroundPref.setSummary(summaries[i]);
                        Toast.makeText(owner.getActivity(), R.string.setting_background_success,
                                Toast.LENGTH_SHORT).show();
                    } else if (i == 1) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        owner.startActivityForResult(intent, 100);
                        // Returning false rejects the change, so the stored value stays as it was
                        // until onActivityResult writes it after a successful save.
                        return false;
                    }
                    break;
                }
            }
        }
        return true;
    }
}
