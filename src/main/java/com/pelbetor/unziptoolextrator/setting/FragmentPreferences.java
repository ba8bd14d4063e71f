/*
 * Settings screen that hosts a SettingsFragment under the tag "preferences" and handles the
 * action-bar up button. When it finishes, it returns the fragment's expired paths to the caller as
 * a result extra. onCreate must fill the fragment field, either by creating the fragment or by
 * finding the restored one, before finish can read it.
 */
package com.pelbetor.unziptoolextrator.setting;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelbetor.unziptoolextrator.BaseActivity;
import com.pelbetor.unziptoolextrator.R;

public class FragmentPreferences extends BaseActivity {
    private SettingsFragment preferenceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(null);
        actionBar.setTitle(R.string.menu_configuration);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Only a fresh start adds the fragment. After recreation the fragment manager has already
        // restored it, so it is looked up by tag instead of being added a second time.
        if (savedInstanceState == null) {
            preferenceFragment = new SettingsFragment();
            transaction.replace(android.R.id.content, preferenceFragment, "preferences").commit();
        } else {
            preferenceFragment = (SettingsFragment) getFragmentManager().findFragmentByTag("preferences");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void navigateBack() {
        Fragment fragment = getFragmentManager().findFragmentByTag("preferences");
        // A missing or hidden settings fragment means another fragment is on top, so pop back to
        // it and restore the action bar and title. Otherwise leave the activity.
        if (fragment == null || !fragment.isVisible()) {
            getFragmentManager().popBackStack();
            getActionBar().show();
            getActionBar().setTitle(getTitle());
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        Intent i = new Intent();
        // The "expiredpaths" extra carries whatever the settings fragment collected, and RESULT_OK
        // is set on every call to finish.
        i.putExtra("expiredpaths", preferenceFragment.getExpiredPaths());
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    protected String getLogTag() {
        return "FragmentPreferences";
    }
}
