/*
 * Hosts a FileSelectFragment for picking a folder or a file and returns the choice to the calling
 * activity. onCreate copies the intent extras into the fragment's settings before attaching it,
 * adds a new-folder button to the action bar, and registers SelectItemListener for the fragment's
 * result. Back and home both go through returnResult, which reports RESULT_CANCELED with the
 * fragment's items as expiredpaths. A chosen name is reported by SelectItemListener instead.
 */
package com.pelbetor.unziptoolextrator;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.explorer.FileSelectFragment;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.example.util.FileUtil;
import com.zig.ActivityHook;

import java.io.File;

public class SelectItemActivity extends BaseActivity implements OnClickListener {
	private ImageButton addFolderButton;
	/**
	 * Shared with SelectItemListener, which reads its items when it builds the result.
	 */
	FileSelectFragment fragment;
	/**
	 * True for ACTION_GET_CONTENT or an isselectfile extra; it hides the add-folder button and
	 * makes SelectItemListener return a content URI instead of a path.
	 */
	boolean fileSelectMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("dev", "onCreate(MainActivity)");
		super.onCreate(savedInstanceState);
        ActivityHook.attach(this);
		ActionBar bar = getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.dir_select);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// On recreation the fragment manager already holds the fragment under the select_explorer
		// tag, so that instance is looked up and reconfigured.
		if (savedInstanceState == null) {
			fragment = new FileSelectFragment();
		} else {
			fragment = (FileSelectFragment) getFragmentManager().findFragmentByTag("select_explorer");
		}

		Intent i = getIntent();
		if (i != null) {
			String action = i.getAction();
			// GET_CONTENT is matched case-insensitively and forces file mode regardless of
			// isselectfile.
			if (action != null && action.equalsIgnoreCase(Intent.ACTION_GET_CONTENT)) {
				fileSelectMode = true;
				bar.setTitle(R.string.file_select);
			} else {
				fileSelectMode = i.getBooleanExtra("isselectfile", false);
			}
			fragment.setSelectFileMode(fileSelectMode);

			String defDir = i.getStringExtra("defaultpath");
			// A missing or empty defaultpath leaves the fragment's own starting path.
			if (defDir != null && !defDir.isEmpty()) {
				fragment.setCurrentPath(defDir);
			}

			if(i.hasExtra("title")) {
				String title = i.getStringExtra("title");
				bar.setTitle(title);
			}

			// An explicit disable_hidden extra overrides the saved preference; without it
			// setSingleSelection gets the inverse of the hidden-file preference, so a stored false
			// passes true.
			if (i.hasExtra("disable_hidden")) {
				boolean disable_hidden = i.getBooleanExtra("disable_hidden", false);
				fragment.setSingleSelection(disable_hidden);
			} else {
				SharedPreferences preferences = getSharedPreferences(getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
				boolean showHidden = preferences.getBoolean(getString(R.string.key_hidden_file), false);
				fragment.setSingleSelection(!showHidden);
			}

			boolean isWrite = i.getBooleanExtra("write_auth", false);
			fragment.setCheckWritable(isWrite);

			boolean showSelectBox = i.getBooleanExtra("into_add_foler", false);
			fragment.setShowCheckbox(showSelectBox);

			boolean includeArchive = i.getBooleanExtra("include_achive", false);
			if (includeArchive) {
				// If defaultpath is not a directory, the fragment starts at the parent path that
				// FormatUtil.getParentPath derives from it.
				if (!FileUtil.isDirectory2(defDir)) {
					defDir = FormatUtil.getParentPath(defDir, File.separatorChar);
					fragment.setCurrentPath(defDir);
				}
				String title = i.getStringExtra("on_selected_dialog_archive_title");
				String message = i.getStringExtra("on_selected_dialog_archive_message");
				// Title and message are handed to the fragment for its archive-selection dialog;
				// either is null when its extra is absent.
				fragment.configure(true, title, message);
			}
		}

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		LinearLayout actionBarView = (LinearLayout) View.inflate(this, R.layout.actionbar_selectdir_view, null);

		addFolderButton = (ImageButton) actionBarView.findViewById(R.id.actionAddFolder);
		addFolderButton.setOnClickListener(this);

		// In file mode, folder creation and the up arrow are removed from the action bar.
		if (fileSelectMode) {
			addFolderButton.setVisibility(View.GONE);
			bar.setDisplayHomeAsUpEnabled(false);
		}

		bar.setCustomView(actionBarView, params);
		bar.setDisplayShowCustomEnabled(true);
		// The listener is set on every creation, including on a restored fragment, so results
		// reach this activity instance.
		fragment.setCallback(new SelectItemListener(this));
		ft.replace(android.R.id.content, fragment, "select_explorer").commit();
	}

	/**
	 * Shared by back and home: the fragment's item list goes back as expiredpaths with
	 * RESULT_CANCELED, so the caller receives it even when nothing was chosen.
	 */
	public void returnResult() {
		Intent i = new Intent();

		// Passing an empty array makes toArray allocate a String array of the right size.
		String[] array = (String[]) fragment.getItems().toArray(new String[] {});
		i.putExtra("expiredpaths", array);

		setResult(RESULT_CANCELED, i);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			returnResult();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		returnResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionAddFolder:
			addFolder();
			break;

		default:
			break;
		}
	}

	protected void addFolder() {
		// Does nothing if no fragment has been set.
		if (fragment != null) {
			fragment.createFolder();
		}
	}

	@Override
	protected String getLogTag() {
		return "SelectItemActivity";
	}
}
