/*
 * Runs the main file-explorer screen of an archive tool. It puts a sliding menu fragment on the
 * left, a history fragment on the right and an explorer fragment in the centre, and registers
 * itself as the listener for all three so it can pass events between them. The action bar carries
 * a custom view with a search field and sort, encoding and star buttons. The visibility of those
 * buttons is kept in fields that are written to and read back from the saved-instance bundle. Text
 * typed into the search field is held on a Handler for SEARCH_DEFERRED_TIME before it reaches the
 * explorer, while submitting the field searches at once.
 */
package com.pelbetor.unziptoolextrator;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.actions.AlzipExplorerFragment;
import com.pelbetor.unziptoolextrator.actions.SlideMenuFragment;
import com.pelbetor.unziptoolextrator.actions.ResultListener;
import com.pelbetor.unziptoolextrator.actions.PathCallback;
import com.pelbetor.unziptoolextrator.actions.PathSelectListener;
import com.pelbetor.unziptoolextrator.actions.FavoriteActionListener;
import com.pelbetor.unziptoolextrator.actions.HistoryFragment;
import com.pelbetor.unziptoolextrator.actions.FileItemChooser;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.setting.FragmentPreferences;
import com.pelbetor.unziptoolextrator.view.ClickInterceptor;
import com.pelbetor.unziptoolextrator.view.FileActionListener;
import com.pelbetor.unziptoolextrator.view.SearchCustomView;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.search.FileBrowserPresenter;
import com.dorvira.example.search.NaviManager;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.mystic.Archive;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zig.ActivityHook;
import com.zig.ZikZak;

import java.io.File;
import java.lang.reflect.Constructor;

public class MainActivity extends SlidingActivityWithVVWave
	implements
	ActivityCompat.OnRequestPermissionsResultCallback,
	View.OnClickListener,
	View.OnFocusChangeListener,
	ResultListener,
	PathCallback,
	PathSelectListener,
	FavoriteActionListener,
	FileItemChooser,
	ClickInterceptor,
	FileActionListener,
	com.jeremyfeinstein.slidingmenu.lib.n {
	@Override
	protected String getLogTag() {
		return "MainActivity";
	}
	private final int baseOffset = 0;
	public boolean busy;
	private View contentView;
	private boolean landscape;
	static final Class[] constructorArgTypes = new Class[] { Context.class, AttributeSet.class };
	static Constructor fragmentConstructorCache;
	static Class fragmentClassCache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log("MainActivity", "onCreate(MainActivity)");

		super.onCreate(savedInstanceState);

		ZikZak.init(this);
		ActivityHook.attach(this);
		setBehindContentView(R.layout.sliding_menu_left_frame);
		setContentView(R.layout.activity_main);
		contentView = findViewById(android.R.id.content);

		Configuration configuration = getResources().getConfiguration();
		landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

		// On a fresh start the fragments are created and committed. On restore the FragmentManager
		// has already re-created them, so they are looked up by id or tag instead, which avoids
		// stacking a second copy of each.
		if (savedInstanceState == null) {
			leftFragment = new SlideMenuFragment();
			getFragmentManager().beginTransaction().replace(R.id.left_frame, leftFragment).commit();

			rightFragment = new HistoryFragment();
			getFragmentManager().beginTransaction().replace(R.id.right_frame, rightFragment).commit();

			explorerFragment = new AlzipExplorerFragment();
			// The "explorer" tag is the key that findFragmentByTag uses on the restore path below.
			getFragmentManager().beginTransaction().replace(R.id.root, explorerFragment, "explorer").commit();

			mEncodingVisibility = View.GONE;
			mStarMenuVisibility = View.GONE;
			searchMode = false;
			searchText = "";

			Intent intent = getIntent();
			if (intent != null) {
				Uri startUri = intent.getData();
				String requestedType = intent.getType();
				// The launch URI and MIME type go to the explorer here. Both are null when the
				// activity has no intent.
				explorerFragment.registerPendingUri(startUri, requestedType);
			} else {
				explorerFragment.registerPendingUri((Uri) null, (String) null);
			}

			// Clearing the intent in both branches makes getIntent() return null in onResume, so
			// the launch URI is not handled twice. Only intents stored later by onNewIntent reach
			// handleIncomingUri.
			setIntent(null);
		} else {
			String envPath = FileUtil.getTempEnginePath();
			String nativeLibraryDirPath = getApplicationInfo().nativeLibraryDir;

			// The Archive environment is initialised here only on the restore path, from the temp
			// engine path and the app's native library directory.
			Archive.initializeEnv(envPath, nativeLibraryDirPath);
			setIntent(null);
			leftFragment = (SlideMenuFragment) getFragmentManager().findFragmentById(R.id.left_frame);
			rightFragment = (HistoryFragment) getFragmentManager().findFragmentById(R.id.right_frame);
			explorerFragment = (AlzipExplorerFragment) getFragmentManager().findFragmentByTag("explorer");
			// The keys match onSaveInstanceState. A missing int reads as 0, which equals
			// View.VISIBLE.
			mEncodingVisibility = savedInstanceState.getInt(KEY_VISIBLE_ENCODINGMENU);
			mStarMenuVisibility = savedInstanceState.getInt(KEY_VISIBLE_STARMENU);
			searchMode = savedInstanceState.getBoolean(KEY_SEARCH_MODE);
			// The restored query is also kept so that onPathAdded can skip the first text-change
			// echo when the field is refilled.
			searchText = savedInstanceState.getString(KEY_SEARCH_TEXT, "");
			staronbtn = savedInstanceState.getBoolean(KEY_STARON);
		}

		// The listeners are wired after both branches, so fresh and restored fragments report back
		// to this activity alike.
		explorerFragment.setResultListener(this);
		explorerFragment.setPathCallback(this);
		explorerFragment.setFavoriteListener(this);
		explorerFragment.setFileItemChooser(this);
		leftFragment.setNavigationListener(this);
		rightFragment.setListener(this);

		SlidingMenu menu = getSlidingMenu();
		// In landscape the menu behind takes half the screen width (a 1920 px wide display gives
		// 960) and uses mode 1, and the left menu is not pinned. In portrait the menu uses mode 2
		// with a shadow, a fade and an offset, and the left menu is pinned.
		if (landscape) {
			Point size = new Point();
			MainActivity.this.getWindowManager().getDefaultDisplay().getSize(size);
			int width = (int) (size.x / 2);
			menu.setBehindWidth(width);
			menu.setMode(1);
			if (savedInstanceState != null) {
				savedInstanceState.putBoolean("SlidingActivityHelper.open", false);
			}
			leftFragment.setMenuPinned(false);
		} else {
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setShadowDrawable(R.drawable.shadow_left);
			menu.setFadeDegree(0.35f);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setMode(2);
			menu.setTouchModeAbove(1);
			leftFragment.setMenuPinned(true);
		}

		setSlidingActionBarEnabled(false);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT,
            Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.actionbar_custom_view, null);

        searchView = (com.pelbetor.unziptoolextrator.view.SearchCustomView) customView.findViewById(R.id.actionBarSearch);
        searchView.setOnSearchClickListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextFocusChangeListener(this);

        sortButton = (ImageButton) customView.findViewById(R.id.actionBarSort);
        sortButton.setOnClickListener(this);
        encodingButton = (ImageButton) customView.findViewById(R.id.actionBarEncoding);
        encodingButton.setOnClickListener(this);
        starButton = (ImageButton) customView.findViewById(R.id.actionBarStar);
        starButton.setOnClickListener(this);

        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.ic_actionbar);
        actionBar.setTitle(null);
        actionBar.setCustomView(customView, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Touch mode is set again here because the landscape branch above never sets it.
        menu.setTouchModeAbove(1);
        menu.setSecondaryMenu(R.layout.sliding_menu_right_frame);
        menu.setSecondaryShadowDrawable(R.drawable.shadow_right);
        menu.setOnOpenListener(this);
        menu.setTouchmodeSecondMarginThreshold((int) getResources().getDimension(R.dimen.right_view_left_margin));

        // Search and sort start hidden on a fresh start and visible on restore.
        // updateFavoriteState and setActionBarVisibility show them later.
        int searchMenuVisibility = View.GONE;
        int sortMenuVisibility = View.GONE;
        if (savedInstanceState != null) {
            searchMenuVisibility = View.VISIBLE;
            sortMenuVisibility = View.VISIBLE;
        }

        searchView.setVisibility(searchMenuVisibility);
        sortButton.setVisibility(sortMenuVisibility);
        setEncodingMenuVisibility(mEncodingVisibility);
        if (staronbtn) {
        	starButton.setImageResource(R.drawable.action_favorite_on);
        } else {
        	starButton.setImageResource(R.drawable.action_favorite_off);
        }
        setStarMenuVisibility(mStarMenuVisibility);
        searchView.setQueryHint(getString(R.string.search_query_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setOnFocusChangeListener(this);
        // The handler must exist before the first query-text callback, because onPathAdded and
        // onDestroy use it without a null check.
        mHandler = new Handler();

        // On a restore in search mode, collapseSearch(false) first clears the field and leaves it
        // expanded, then enterSearchMode puts the saved query back.
        if (searchMode) {
        	collapseSearch(false);
        	enterSearchMode(searchText);
        } else {
        	exitSearchMode();
        }
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent newIntent = getIntent();
		if (newIntent != null) {
			explorerFragment.handleIncomingUri(newIntent.getData(), newIntent.getType());
			// The data is cleared after hand-off, so a later resume with the same intent passes a
			// null URI.
			newIntent.setData(null);
		}
	}
	@Override public void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// The intent is stored so the next onResume delivers its URI to the explorer.
			setIntent(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override protected void onDestroy() {
		// A pending deferred search is dropped so it cannot run against a destroyed activity.
		if (mPendingSearchTask != null) {
			mHandler.removeCallbacks(mPendingSearchTask);
			mPendingSearchTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves search mode, then lets the explorer consume it (true means handled),
		// and only then falls through to the default behaviour.
		if (searchMode) {
			collapseSearch(true);
		} else if (explorerFragment == null || !explorerFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_VISIBLE_ENCODINGMENU, mEncodingVisibility);
		outState.putInt(KEY_VISIBLE_STARMENU, mStarMenuVisibility);
		outState.putBoolean(KEY_STARON, staronbtn);

		outState.putBoolean(KEY_SEARCH_MODE, searchMode);
		// The query is saved only when the field exists and has text. Otherwise onCreate falls
		// back to "".
		if (searchView != null && searchView.getQuery() != null) {
			outState.putString(KEY_SEARCH_TEXT, searchView.getQuery().toString());
		}

		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Logger.log("MainActivity", "onRestoreInstanceState(MainActivity)");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main_options, menu);
		installInflaterFactory();
		return true;
	}

	protected void installInflaterFactory() {
		LayoutInflater inflater = getLayoutInflater();
		try {
			// setFactory throws once a factory is already installed. The catch absorbs that, so a
			// repeated onCreateOptionsMenu does not crash.
			inflater.setFactory(new MenuItemInflaterFactory(MainActivity.this));
		} catch (Exception e) {
		}
	}

	@Override
	public void onCategorySelected(FileBrowserPresenter selectedFolder) {
		this.selectedFolder = selectedFolder;

		if (leftFragment != null) {
			leftFragment.setFileProvider(this.selectedFolder);
		}
	}

	@Override
	public void onHistorySelected(NaviManager source) {
		this.selectedSource = source;

		if (rightFragment != null) {
			rightFragment.setHistory(this.selectedSource);
		}
	}

	@Override
	public void onPath(String path) {
		if (leftFragment != null) {
			leftFragment.watchPath(path);
		}
	}

	@Override
	public void onPathSelected(String name, boolean isDirectory, int position) {
		if (explorerFragment != null) {
			explorerFragment.onPathSelected(name, isDirectory, position);
		}
	}

	/**
	 * Only state 1 shows the toolbar controls. Every other state hides them.
	 */
	@Override public void onMenuStateChanged(final int state) {
		if (state == 1) {
			setActionBarVisibility(View.VISIBLE);
		} else {
			setActionBarVisibility(View.GONE);
		}
	}

	/**
	 * Search and sort take the given visibility directly. When showing, encoding and star return
	 * to their remembered visibility rather than being forced visible. Hiding leaves
	 * mEncodingVisibility and mStarMenuVisibility unchanged, so the next show restores them. The
	 * icon becomes the fake-back arrow while the search field is expanded, and transparent when
	 * the bar is hidden with the field still expanded.
	 */
	public void setActionBarVisibility(int visibility) {
		searchView.setVisibility(visibility);
		sortButton.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			encodingButton.setVisibility(mEncodingVisibility);
			starButton.setVisibility(mStarMenuVisibility);
		} else {
			encodingButton.setVisibility(visibility);
			starButton.setVisibility(visibility);
		}

		if (visibility == View.VISIBLE) {
			if (searchView.isCollapsed()) {
				actionBar.setIcon(R.drawable.ic_actionbar);
			} else {
				actionBar.setIcon(R.drawable.ic_ab_fake_back);
			}
		} else if (!searchView.isCollapsed()) {
			actionBar.setIcon(R.color.transparent);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.actionBarSort:
			onSortClicked();
			break;
		case R.id.actionBarEncoding:
			onEncodingClicked();
			break;
		case R.id.actionBarStar:
			onFavoriteClicked();
			break;
		case R.id.actionBarSearch:
			showArchiveDialog("Search","","");
			// The check makes repeated clicks on the search field enter search mode only once.
			if (!searchMode) {
				enterSearchMode("");
			}
			break;
		}
	}

	/**
	 * Encoding and star are hidden directly without touching their remembered fields, so
	 * exitSearchMode can restore them. An empty query leaves the field text as it is.
	 */
	public void enterSearchMode(String query) {
		searchMode = true;
		actionBar.setIcon(R.drawable.ic_ab_fake_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		encodingButton.setVisibility(View.GONE);
		starButton.setVisibility(View.GONE);
		if (!query.isEmpty()) {
			searchView.setQueryText(query, false);
		}
	}

	@Override
	public boolean canPerform() {
		// Always leaves search mode and returns false; the explorer lists the searched folder again.
		exitSearchMode();
		if (explorerFragment != null && explorerFragment.searchMode) {
			explorerFragment.clearSearchState();
			explorerFragment.reloadCurrentFolder(false);
		}
		return false;
	}

	private void exitSearchMode() {
		searchMode = false;
		actionBar.setIcon(R.drawable.ic_actionbar);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Buttons are restored only while the sliding menu is closed. With the menu open,
		// onMenuStateChanged restores them through setActionBarVisibility when it closes.
		if (!getSlidingMenu().isMenuShowing()) {
			encodingButton.setVisibility(mEncodingVisibility);
		}
		if (!getSlidingMenu().isMenuShowing()) {
			setStarMenuVisibility(mStarMenuVisibility);
		}
	}

	public void onSortClicked() {
		if (searchMode) {
			searchView.clearFocus();
		}
		if (explorerFragment != null) {
			sortButton.setSelected(true);
			explorerFragment.showSortPopup(sortButton, new PrimaryPopupDismissListener(this));
		}
	}

	public void onEncodingClicked() {
		if (explorerFragment != null) {
			encodingButton.setSelected(true);
			explorerFragment.showEncodingPopup(encodingButton, new SecondaryPopupDismissListener(MainActivity.this));
		}
	}

	/**
	 * The star button is not part of this toggle.
	 */
	public void setToolbarEnabled(boolean enabled) {

		searchView.setEnabled(enabled);
		sortButton.setEnabled(enabled);
		encodingButton.setEnabled(enabled);
	}

	public void setSearchEnabled(boolean enabled) {
		searchView.setEnabled(enabled);
	}

	/**
	 * The field is updated together with the button so that restore, exitSearchMode and
	 * setActionBarVisibility reapply the same value.
	 */
	public void setEncodingMenuVisibility(int visible) {
		mEncodingVisibility = visible;
		encodingButton.setVisibility(visible);
	}

	public void setStarMenuVisibility(int visible) {
		mStarMenuVisibility = visible;
		starButton.setVisibility(visible);
	}

	public SearchCustomView getSearchMenu() {
		return searchView;
	}

	public ImageButton getEncodingMenu() {
		return encodingButton;
	}

	@Override
	public void onFileItemChosen(FileItem item) {
		if (leftFragment != null) {
			leftFragment.collapseItem(item);
		}
	}

	/**
	 * Ignored while the menu is showing, so the sliding state only changes with the menu closed.
	 */
	public void setDrawerEnabled(boolean enabled) {
		SlidingMenu slidingMenu = MainActivity.this.getSlidingMenu();
		if (slidingMenu != null) {
			if (!slidingMenu.isMenuShowing()) {
				slidingMenu.setSlidingEnabled(enabled);
			}
		}
	}


	/**
	 * Receives each change of the query text. Every change cancels the previous pending search, so
	 * only the last text that stays unchanged for 2000 ms runs. For example, "a" at 0 ms and "ab"
	 * at 500 ms post only "ab", which runs at about 2500 ms. An empty text cancels the pending
	 * search and posts nothing.
	 */
	@Override
	public boolean onPathAdded(String path) {
		if (mPendingSearchTask != null) {
			mHandler.removeCallbacks(mPendingSearchTask);
			mPendingSearchTask = null;
		}

		// Defer the search; text equal to the restored query is consumed once instead
		if (!path.isEmpty()) {
			if (path.compareTo(searchText) == 0) {
				// After the restored query is consumed, searchText is cleared, so typing the same
				// text later does trigger a search.
				searchText = "";
			} else {
				mPendingSearchTask = new SearchQueryRunnable(MainActivity.this, path);
				mHandler.postDelayed(mPendingSearchTask, SEARCH_DEFERRED_TIME);
			}
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (explorerFragment != null) {
			if (!query.isEmpty()) {
				searchExplorer(query, true);
				searchView.requestFocus();
			}
		}
		return false;
	}


	/**
	 * The pending task is cancelled first so the deferred search cannot run the query a second
	 * time after this direct call.
	 */
	protected void searchExplorer(String query, boolean force) {
		if (mPendingSearchTask != null) {
			mHandler.removeCallbacks(mPendingSearchTask);
			mPendingSearchTask = null;
		}
		explorerFragment.startSearch(query, force);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == searchView) {
			if (hasFocus) {
				searchView.onQueryFocused();
			}
		}
	}

	public void onSearchFinished() {
		searchView.clearFocus();
	}

	/**
	 * The text is cleared before the iconified state is set. The closed argument is passed
	 * straight to setIconified.
	 */
	public void collapseSearch(boolean closed) {
		searchView.setQueryText("", false);
		searchView.setIconified(closed);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			onHomeUp();
			break;
		case R.id.menu_exit:
			onExitRequested();
			break;
		case R.id.menu_setting:
			Intent intent = new Intent(this, FragmentPreferences.class);
			// Request code 0 is the one that onActivityResult forwards to the explorer.
			startActivityForResult(intent, 0);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * The explorer handles the exit when it exists. Otherwise the activity simply finishes.
	 */
	public void onExitRequested() {
		if (explorerFragment != null) {
			explorerFragment.exitApp();
		} else {
			finish();
		}
	}

	/**
	 * Does nothing outside search mode. In search mode it collapses the field and clears the
	 * explorer's search state, but unlike canPerform it does not reload the folder.
	 */
	protected void onHomeUp() {
		if (searchMode) {
			collapseSearch(true);
			if (explorerFragment != null) {
				explorerFragment.clearSearchState();
			}
		}
	}

	@Override
	public boolean hasFavorite(int id, String path) {
		boolean result = false;
		if (leftFragment != null) {
			switch (id) {
			case 0:
				showArchiveDialog("Root","Home_root","");
				break;
			case 1:
				showArchiveDialog("Root","System_root","");
				break;
			case 2:
				showArchiveDialog("Root","Memory_root","");
				break;
			case 3:
				showArchiveDialog("Root","Sdmemory_root","");
				break;
			default:
				break;
			}
			if(id >= 4) {
				showArchiveDialog("Root","USB_root","");
			}

			result = leftFragment.onShortcutSelected(id, path);
		}
		return result;
	}

	@Override
	public void onFavoriteSaved(int id, String path, boolean albums) {
		// Non-album paths go to the explorer's navigation when the explorer exists. Album paths,
		// or any path when the explorer is missing, go to the left fragment's shortcuts.
		if (!albums && explorerFragment != null) {
			explorerFragment.setNavigationPath(id, path);
		} else if (leftFragment != null) {
			leftFragment.setShortcutPath(id, path, albums);
		}
	}

	@Override
	public void onFavoriteRemoved(int id) {
		if (leftFragment != null) {
			leftFragment.removeShortcut(id);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, the settings screen, is handled.
		if (requestCode == 0) {
			onResultReceived(resultCode, data);
		}
	}

	public void onResultReceived(int resultCode, Intent data) {
		if (explorerFragment != null) {
			explorerFragment.onSettingsResult(resultCode, data);
		}
	}

	public void refreshExplorer() {
		if (explorerFragment != null) {
			explorerFragment.refreshExplorer();
		}
	}

	@Override public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	public void openFiles(String[] files) {
		if (explorerFragment != null) {
			explorerFragment.onPaths(files);
		}
	}

	/**
	 * Besides setting the star icon and staronbtn, this is one of the paths that makes the
	 * initially hidden search, sort and star controls visible, but only while the menu is closed.
	 */
	public void updateFavoriteState(String path) {
		if (isFavorite(path)) {
			staronbtn = true;
			starButton.setImageResource(R.drawable.action_favorite_on);
		} else {
			staronbtn = false;
			starButton.setImageResource(R.drawable.action_favorite_off);
		}
		if (!getSlidingMenu().isMenuShowing()) {
			searchView.setVisibility(View.VISIBLE);
			sortButton.setVisibility(View.VISIBLE);
			setStarMenuVisibility(View.VISIBLE);
		}
	}

	public boolean isFavorite(String path) {
		boolean result = false;
		if (leftFragment != null) {
			result = leftFragment.hasFavoritePath(path);
		}
		return result;
	}

	/**
	 * Toggles the favourite for the current path, then redraws the star from the new state of that
	 * same path.
	 */
	public void onFavoriteClicked() {
		if (explorerFragment != null && leftFragment != null) {
			String path = explorerFragment.getCurrentPath();
			if (isFavorite(path)) {
				removeFavorite();
			} else {
				addFavorite();
			}
			updateFavoriteState(path);
		}
	}

	public String getCurrentPath() {
		String path = "";
		if (explorerFragment != null) {
			path = explorerFragment.getCurrentPath();
		}
		return path;
	}

	public void addFavorite() {
		if (explorerFragment != null && leftFragment != null) {
			String path = explorerFragment.getCurrentPath();
			String name = FormatUtil.getFileName(path, File.separatorChar, true);
			String resultBookmark = leftFragment.addFavorite(path, name);
			// A toast appears only when the left fragment returns a non-empty bookmark name.
			if (!TextUtils.isEmpty(resultBookmark)) {
				Toast.makeText(MainActivity.this, String.format(getString(R.string.toast_favoraite_add_success_templete), resultBookmark), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void removeFavorite() {
		if (explorerFragment != null && leftFragment != null) {
			String path = explorerFragment.getCurrentPath();
			if (leftFragment.removeFavoriteByPath(path)) {
				Toast.makeText(MainActivity.this, String.format(getString(R.string.toast_favoraite_remove_success_templete), path), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes 1 and 2 are both storage requests. Both permissions must be granted, with exactly
		// two results. Any other length, such as a single result, counts as denied. Code 1 reloads
		// the folder, code 2 continues creating a new folder, and both reset favourites.
		if (requestCode == 1 || requestCode == 2) {
			Log.i("MainActivity", "Received response for Storage permission request.");

			if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				Log.i("MainActivity", "Storage permission has now been granted. Showing preview.");
				if (explorerFragment != null) {
					if (requestCode == 1) {
						explorerFragment.reloadCurrentFolder(false);
					} else {
						explorerFragment.onNewFolderClicked();
					}
				}
				if (leftFragment != null) {
					leftFragment.resetFavorites();
				}
			} else {
				Log.i("MainActivity", "Storage permission was NOT granted.");
				Toast.makeText(MainActivity.this, R.string.permission_denied_cannot_read_storage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	static final String KEY_VISIBLE_ENCODINGMENU = "visibleEncodingMenu";
	static final String KEY_VISIBLE_STARMENU = "visibleStarMenu";
	private static final String KEY_STARON = "staron";
	static final String KEY_SEARCH_TEXT = "searchText";
	static final String KEY_SEARCH_MODE = "isSearchMode";
	/**
	 * Debounce delay in milliseconds for typed queries, passed to postDelayed.
	 */
	private final int SEARCH_DEFERRED_TIME = 2000;
    SearchCustomView searchView;
	ImageButton sortButton;
	ImageButton encodingButton;
	private com.pelbetor.unziptoolextrator.actions.SlideMenuFragment leftFragment;
	private com.pelbetor.unziptoolextrator.actions.AlzipExplorerFragment explorerFragment;
	private com.pelbetor.unziptoolextrator.actions.HistoryFragment rightFragment;
	private FileBrowserPresenter selectedFolder;
	private NaviManager selectedSource;
	private int mEncodingVisibility;

	private ImageButton starButton;
	private int mStarMenuVisibility;
	/**
	 * Whether the star shows as "on"; it is saved and restored under KEY_STARON.
	 */
	private boolean staronbtn;
    private ActionBar actionBar;
    /**
     * At most one deferred search task; it is replaced or cancelled on every text change, on
     * submit and on destroy.
     */
    private Runnable mPendingSearchTask;
	private Handler mHandler;
	/**
	 * The query restored from saved state, consumed once by onPathAdded and otherwise "".
	 */
	private String searchText;
	private boolean searchMode;
}
