/*
 * Adds a path bar to the menu explorer fragment, with navigation history kept in a NaviManager and
 * stored through a HistoryDao. The dao is opened in onCreate and read in initViews to fill a new
 * NaviManager. The history is written back with saveAll in onDestroyView and again in onDestroy,
 * before the dao is closed. The bar reports typed paths, popups and history taps to this fragment,
 * which loads paths through loadPath. Shortcut slots are kept in step with the home path setting
 * and with mount events: 0 is home, 1 is root, 2 is internal storage, 3 is the external SD card,
 * and 4 onward are USB drives.
 */
package com.dorvira.example.explorer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.data.HistoryDao;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.search.NaviManager;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.view.NavigationBarView;
import com.dorvira.example.view.OnHistoryClickListener;
import com.dorvira.example.view.OnPathChangedListener;
import com.dorvira.example.view.OnPopupListener;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;
import java.util.List;

public class ExplorerFragment2 extends MenuExplorerFragment implements
		OnPopupListener, OnPathChangedListener, OnHistoryClickListener {

	/**
	 * Open from onCreate to onDestroy, so every view built in between can read and write history
	 * through it.
	 */
	protected HistoryDao dataManager;
	/**
	 * The popup the path bar last reported as shown, or null after it reports a dismissal.
	 */
	protected PopupWindow popupWindow;

	private NavigationBarView navigationBar;
	/**
	 * Made again on each initViews, so it holds the stored history only after setList has filled
	 * it there.
	 */
	protected NaviManager naviManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataManager = new HistoryDao(getActivity().getApplicationContext());
		dataManager.open();
	}

	@Override
	public void onDestroy() {
		if (dataManager != null) {
			// History is saved before the dao is closed. naviManager is created in initViews, so it
			// is null if no view was ever built.
			if (naviManager != null) {
				dataManager.saveAll(naviManager.getHistory());
			}
			dataManager.close();
		}
		super.onDestroy();
	}

	/**
	 * Clears only the stored table; the list held by naviManager is not changed here.
	 */
	public void refreshData() {
		if (dataManager != null) {
			dataManager.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (popupWindow != null) {
			// The dismiss listener is removed first, so this dismissal fires no listener.
			popupWindow.setOnDismissListener(null);
			popupWindow.dismiss();
		}
		if (dataManager != null) {
			dataManager.saveAll(naviManager.getHistory());
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_explorer_with_navigation;
	}

	@Override
	protected void reloadCurrentPath() {
		// If the presenter already has a path, its root item is mirrored into naviManager.
		// Otherwise the bar is pointed at defaultPath.
		String savedPath = filePresenter.getCurrentPath();
		if (savedPath != null && !savedPath.isEmpty()) {
			showCurrentItem();
		} else {
			// With no presenter path yet, the bar is pointed at defaultPath, with isDirectory2
			// telling it whether that path is a folder.
			navigationBar.navigateTo(defaultPath,
					FileUtil.isDirectory2(defaultPath));
		}
	}

	public NavigationBarView getNavigationBar() {
		return navigationBar;
	}

	@Override
	protected View initViews(ViewGroup rootLayout) {
		// Order matters. naviManager must exist and hold the stored history before super.initViews
		// and reloadCurrentPath push paths into it. The dao opened in onCreate is read here.
		navigationBar = (NavigationBarView) rootLayout
				.findViewById(R.id.navigationBarView);

		naviManager = new NaviManager();
		navigationBar.setPresenter(naviManager);
		navigationBar.setOnPathChangedListenter(this);
		navigationBar.setOnListPopupListener(this);
		navigationBar.setOnHistoryClickListener(this);
		// Both inherited listeners are optional, and each is wired only when set; resultListener
		// is handed the new NaviManager.
		if (favoriteListener != null) {
			navigationBar.setOnShortCutChanaged(favoriteListener);
		}
		if (resultListener != null) {
			resultListener.onHistorySelected(naviManager);
		}
		naviManager.setList(dataManager.getAll());

		// The superclass builds the list views only after the history is in place;
		// reloadCurrentPath then pushes the first path.
		View v = super.initViews(rootLayout);
		reloadCurrentPath();

		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses getLayoutResId so a subclass can change the layout. setupNavigationBar must follow
		// initViews, because navigationBar is assigned there.
		RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(
				getLayoutResId(), container, false);
		initViews(rootLayout);
		setupNavigationBar();
		return rootLayout;
	}

	protected void setupNavigationBar() {
		NavigationBarView navigationBar = getNavigationBar();

		//load home path from preferences
		if (homePath == null || homePath.isEmpty()) {
			String key = getString(R.string.key_home_path);
			homePath = preferences.getString(key,
					FileUtil.getInternalStoragePath());
		}
		navigationBar.addDefaultShortCut(0, homePath);
		navigationBar.addDefaultShortCut(1, "/");
		navigationBar.addDefaultShortCut(2, FileUtil.getInternalStoragePath());

		final String extSdCard = FileUtil.getExtSdCardPath();
		// The SD slot is filled only when a path is known and it exists on disk.
		if (!extSdCard.isEmpty() && new File(extSdCard).exists()) {
			navigationBar.addDefaultShortCut(3, extSdCard);
		}

		final List<String> availableUsbPaths = FileUtil.getExternalUsbPaths();
		if (availableUsbPaths != null && availableUsbPaths.size() > 0) {
			int pos = 0;
			// USB paths start at slot 4 in list order. Example: with paths A and B, the loop puts
			// A in slot 4 and B in slot 5. A single path goes to slot 4, as the loop would also
			// place it.
			if (availableUsbPaths.size() == 1) {
				navigationBar.addDefaultShortCut(4,
						availableUsbPaths.get(0));
			} else {
				for (String externalUsb : availableUsbPaths) {
					navigationBar.addDefaultShortCut(
							pos + 4, externalUsb);
					pos++;
				}
			}
		}
	}

	/**
	 * Keeps the shown popup so it can be dismissed when the view is destroyed.
	 */
	@Override
	public void onPopupShown2(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public void onPopupDismissed2() {
		this.popupWindow = null;
	}

	protected void showCurrentItem() {
		Node item = filePresenter.getRootItem();
		// Only a FileItem can report isFolder, so any other kind of root Node is not pushed.
		if (item != null && item instanceof FileItem) {
			naviManager.pushPath(item.getPath(), ((FileItem) item).isFolder());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The history button of the path bar opens the right drawer, which lists the same history.
	 */
	@Override
	public void onHistoryClick(List historyList) {
		// Only MainActivity has the sliding menu; under any other host the click does nothing.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).getSlidingMenu().showSecondaryMenu(true);
		}
	}

	@Override
	public void onPathChanged(String path) {
		loadPath(path, false, false);
	}

	@Override
	public boolean applyHiddenFileSetting() {
		// The superclass result is returned unchanged. This override only refreshes slot 0 when
		// the stored home path differs from homePath, for example after the setting was changed.
		boolean isHome = super.applyHiddenFileSetting();

		final String key = getString(R.string.key_home_path);
		final String internal = FileUtil.getInternalStoragePath();

		final String newHome = preferences.getString(key, internal);
		if (!newHome.equals(homePath)) {
			// update home shortcut
			homePath = newHome;
			getNavigationBar().addDefaultShortCut(0, homePath);
		}
		return isHome;
	}

	public void setNavigationPath(int pos, String changedPath) {
		// Slot 0 is the home slot, so a change there also replaces homePath (compared ignoring
		// case). Before a view exists only homePath changes, and setupNavigationBar later uses it.
		if (pos == 0
				&& !this.homePath.equalsIgnoreCase(changedPath)) {
			this.homePath = changedPath;
		}
		if (navigationBar != null)
			navigationBar.addDefaultShortCut(pos, changedPath);
	}

	@Override
	public String getCurrentPath() {
		// Reads naviManager, so this needs initViews to have run.
		return naviManager.getCurrentPath();
	}

	@Override
	public void reloadCurrentFolder(boolean closePopup) {
		String path;
		// The root item must be a FileItem or null. Fallback order is the root item's path, then
		// naviManager's current path, then defaultPath.
		FileItem item = (FileItem) filePresenter.getRootItem();
		if (item != null) {
			path = item.getPath();
		} else {
			path = getCurrentPath();
			if (path == null || path.isEmpty())
				path = defaultPath;
		}
		loadPath(path, closePopup, "");
	}

	@Override
	public void onLocaleChanged() {
		super.onLocaleChanged();
		// All slots are removed and filled again, so the slot numbers stay as setupNavigationBar
		// assigns them.
		getNavigationBar().removeAllShortCuts();
		setupNavigationBar();
	}

	@Override
	public void onMediaMounted(String path) {
		super.onMediaMounted(path);
		if (path != null && !path.isEmpty()) {
			final String extSdCard = FileUtil.getExternalSdCardPath();
			final List<String> availableUsbPaths = FileUtil
					.getExternalUsbPaths();
			// for SD card
			if (!extSdCard.isEmpty() && extSdCard.equalsIgnoreCase(path)) {
				getNavigationBar().addDefaultShortCut(
						3, path);
				checkSdCardAccess(path);
			} else if (availableUsbPaths != null
					&& availableUsbPaths.size() > 0) {
				// for usb drive
				int pos = 0;
				if (availableUsbPaths.size() == 1) {
					getNavigationBar().addDefaultShortCut(
							4,
							availableUsbPaths.get(0));
				} else {
					for (String externalUsb : availableUsbPaths) {
						getNavigationBar().addDefaultShortCut(
								pos + 4, externalUsb);
						pos++;
					}
				}
			}
		}
	}

	@Override
	public void onMediaUnmounted(String path) {
		// The SD path and USB list are taken before the superclass handles the unmount.
		final String extSdCard = FileUtil.getExternalSdCardPath();
		final List<String> availableUsbPaths = FileUtil.getExternalUsbPaths();

		super.onMediaUnmounted(path);
		if (path != null && !path.isEmpty()) {
			// The SD and USB checks are independent here, so one path could clear both kinds of
			// slot.
			if (extSdCard.equalsIgnoreCase(path)) {
				getNavigationBar().removeShortCut(3);

				if (FileUtil.getExternalSdCardFile() != null) {
					FileUtil.clearExternalSdCard();
				}
			}

			if (availableUsbPaths.contains(path)) {
				// A drive's slot is its list index plus 4. Example: the second USB path, at index
				// 1, is removed from slot 5.
				int index = availableUsbPaths.indexOf(path);
				getNavigationBar().removeShortCut(
						index + 4);
			}
		}
	}

	@Override
	public void showErrorByCode(int mode, final String path, boolean clearSelected,
			boolean showKeyboard) {
		// naviManager is updated before super.showErrorByCode.
		naviManager.setPath(path);
		super.showErrorByCode(mode, path, clearSelected, showKeyboard);
	}
}
