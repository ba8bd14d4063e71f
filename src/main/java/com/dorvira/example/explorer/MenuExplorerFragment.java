/*
 * Adds three bottom menu bars to the base explorer: a default bar, a selection bar and a paste
 * bar, with one of them shown at a time by select mode and paste mode. Every menu click arrives in
 * onMenuItemClick, which calls showDialog and then the matching explorer action from the base
 * class. Checkbox changes, item reloads and select-mode switches all run updateSelectionMenu,
 * which sets the select-all toggle and which file actions are enabled. The popup callbacks keep
 * the open popup window so onDestroyView can dismiss it. initViews must run before any other
 * method here, because they use the menu fields it assigns.
 */
package com.dorvira.example.explorer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.adapter.FileListAdapter;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.SortType;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.menubar.MenuItem2;
import com.dorvira.example.menubar.MenuItemImpl;
import com.dorvira.example.menubar.MenuWidget;
import com.dorvira.example.menubar.OnMenuItemClickListener;
import com.dorvira.example.menubar.OnPopupWindowListener;
import com.dorvira.lib.baseexplorer.b.Node;

import java.util.List;

public class MenuExplorerFragment extends ExplorerFragment implements
		CompoundButton.OnCheckedChangeListener, OnMenuItemClickListener, OnPopupWindowListener {
	private MenuWidget defaultMenu;
	private MenuWidget selectedMenu;
	private MenuWidget pasteMenu;
	/**
	 * Set by onPopupShown and cleared by onPopupDismissed, so it is non-null only while a menu
	 * popup is open.
	 */
	private PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_explorer_with_menu, container, false);
		initViews(view);
		return view;
	}

	@Override
	protected View initViews(ViewGroup group) {
		View view = super.initViews(group);

		// Registers this fragment for item checkbox changes, so each check or uncheck runs
		// onCheckedChanged and then updateSelectionMenu.
		setCheckChangeListener(this);

		defaultMenu = (MenuWidget) view.findViewById(R.id.menudefault);
		defaultMenu.setOnMenuItemClickListener(this);
		defaultMenu.setOnPopupWindowListener(this);
		// Each fixed item count equals the number of top-level items its create method builds:
		// four for the default bar, four for the selection bar and three for the paste bar.
		defaultMenu.setFixedItemCount(4);
		initDefaultMenu();

		selectedMenu = (MenuWidget) view.findViewById(R.id.menuSelected);
		selectedMenu.setOnMenuItemClickListener(this);
		selectedMenu.setOnPopupWindowListener(this);
		selectedMenu.setFixedItemCount(4);
		initSelectedMenu();
		// The selection and paste bars start INVISIBLE, not GONE. setSelectMode treats GONE as
		// meaning the bar was hidden by showPasteMenu.
		selectedMenu.setVisibility(View.INVISIBLE);

		pasteMenu = (MenuWidget) view.findViewById(R.id.menuPaste);
		pasteMenu.setOnMenuItemClickListener(this);
		pasteMenu.setOnPopupWindowListener(this);
		pasteMenu.setFixedItemCount(3);
		initPasteMenu();
		pasteMenu.setVisibility(View.INVISIBLE);
		// Runs once at setup so the select-all label and the enabled actions match the adapter's
		// starting state.
		updateSelectionMenu();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners are detached and any open popup is dismissed, so the popup does not stay on
		// screen after the view is gone.
		defaultMenu.setOnPopupWindowListener(null);
		selectedMenu.setOnPopupWindowListener(null);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onPopupShown(PopupWindow window) {
		popupWindow = window;
	}

	@Override
	public void onPopupDismissed() {
		popupWindow = null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateSelectionMenu();
	}

	@Override
	public boolean setSelectMode(boolean isSelectMode) {
		// Only a menu hidden with GONE by showPasteMenu needs restoring here, once paste mode has
		// ended (a listing loaded while pasting keeps the paste menu); setMenuVisibility itself
		// only uses INVISIBLE. The && pairs bind before the ||, so each mode checks its own menu.
		if (!isPasteMode() && (isSelectMode && selectedMenu.getVisibility() == View.GONE || !isSelectMode
				&& defaultMenu.getVisibility() == View.GONE)) {
			setMenuVisibility(isSelectMode);
		}
		// The selection menu is refreshed only when the base class returns true.
		boolean state = super.setSelectMode(isSelectMode);
		if (state) {
			updateSelectionMenu();
		}
		return state;
	}

	@Override
	public void setMenuVisibility(boolean isSelectMode) {
		if (isSelectMode) {
			defaultMenu.setVisibility(View.INVISIBLE);
			selectedMenu.setVisibility(View.VISIBLE);
			pasteMenu.setVisibility(View.INVISIBLE);
		} else {
			defaultMenu.setVisibility(View.VISIBLE);
			selectedMenu.setVisibility(View.INVISIBLE);
			pasteMenu.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After the view is recreated while the base class still reports paste mode, the paste bar
		// is shown again.
		if (isPasteMode()) {
			showPasteMenu();
		}
	}

	@Override
	protected void onPasteModeChanged() {
		if (getActivity() != null) {
			// The archive check runs after the read-only check and can only disable. For example,
			// a writable folder inside an archive is first enabled, then disabled.
			if (readOnly) {
				pasteMenu.setItemEnabled(R.id.menu_newfolder, false);
			} else {
				pasteMenu.setItemEnabled(R.id.menu_newfolder, true);
			}

			if (filePresenter != null) {
				final Node curNode = filePresenter.getRootItem();
				// Casts the presenter's root node to FileItem to check whether it is an archive or
				// lies inside one.
				if (curNode != null && (((FileItem) curNode).isArchive() || ((FileItem) curNode).isInArchive())) {
					pasteMenu.setItemEnabled(R.id.menu_newfolder, false);
				}
			}
		}
	}

	/**
	 * Rebuilds the selection bar from the adapter. It sets the select-all toggle first, then
	 * enables all file actions and disables them again by checked count and archive type.
	 */
	protected void updateSelectionMenu() {
		if (getActivity() == null) {
			return;
		}

		final FileListAdapter adapter = getAdapter();
		// In an empty folder the toggle shows "select all" but is disabled, since there is nothing
		// to select.
		if (adapter.isLastFolderEmpty()) {
			selectedMenu.setItemIcon(R.id.menu_select_all, R.drawable.ic_menu_select_all,
					R.drawable.ic_menu_select_all_selected);
			selectedMenu.setItemLabel(R.id.menu_select_all, getActivity().getString(R.string.menu_select_all));
			selectedMenu.setItemEnabled(R.id.menu_select_all, false);
		} else {
			selectedMenu.setItemEnabled(R.id.menu_select_all, true);
			if (adapter.isAllSelected()) {
				selectedMenu.setItemIcon(R.id.menu_select_all, R.drawable.ic_menu_deselect_all,
						R.drawable.ic_menu_deselect_all_selected);
				selectedMenu.setItemLabel(R.id.menu_select_all, getString(R.string.menu_deselect_all));
			} else {
				selectedMenu.setItemIcon(R.id.menu_select_all, R.drawable.ic_menu_select_all,
						R.drawable.ic_menu_select_all_selected);
				selectedMenu.setItemLabel(R.id.menu_select_all, getString(R.string.menu_select_all));
			}
		}

		// Everything is enabled first and then narrowed down. With zero checked items all eight
		// actions are disabled; with three checked only rename is disabled.
		selectedMenu.setItemEnabled(R.id.menu_delete, true);
		selectedMenu.setItemEnabled(R.id.menu_rename, true);
		selectedMenu.setItemEnabled(R.id.menu_copy, true);
		selectedMenu.setItemEnabled(R.id.menu_cut, true);
		selectedMenu.setItemEnabled(R.id.menu_property, true);
		selectedMenu.setItemEnabled(R.id.menu_export, true);
		selectedMenu.setItemEnabled(R.id.menu_compress, true);
		selectedMenu.setItemEnabled(R.id.menu_decompress, true);

		List<Integer> checked = adapter.getCheckedPositions();
		if (checked.isEmpty()) {
			selectedMenu.setItemEnabled(R.id.menu_delete, false);
			selectedMenu.setItemEnabled(R.id.menu_rename, false);
			selectedMenu.setItemEnabled(R.id.menu_copy, false);
			selectedMenu.setItemEnabled(R.id.menu_cut, false);
			selectedMenu.setItemEnabled(R.id.menu_property, false);
			selectedMenu.setItemEnabled(R.id.menu_export, false);
			selectedMenu.setItemEnabled(R.id.menu_compress, false);
			selectedMenu.setItemEnabled(R.id.menu_decompress, false);
		} else if (checked.size() != 1) {
			selectedMenu.setItemEnabled(R.id.menu_rename, false);
		}

		// extracting is only offered when every checked item is an archive
		if (checked.size() > 0) {
			// Extract stays enabled only if every checked item is an archive or lies inside one.
			// For checked items [zip, txt], the loop disables it at txt and stops.
			for (int pos : checked) {
				FileItem item = (FileItem) adapter.getItem(pos);
				if (!item.isArchive() && !item.isInArchive()) {
					selectedMenu.setItemEnabled(R.id.menu_decompress, false);
					break;
				}
			}
		}
	}

	/**
	 * Removes the items from the bar rather than changing the bar's visibility.
	 */
	public void hideDefaultMenu() {
		defaultMenu.clearItems();
	}

	public MenuWidget getDefaultMenu() {
		return defaultMenu;
	}

	/**
	 * The items are cleared first because initDefaultMenu only fills a bar that is empty.
	 */
	public void resetDefaultMenu() {
		hideDefaultMenu();
		initDefaultMenu();
		defaultMenu.refreshMenu();
	}

	public void hideSelectedMenu() {
		selectedMenu.clearItems();
	}

	public MenuWidget getSelectedMenu() {
		return selectedMenu;
	}

	public MenuWidget getPasteMenu() {
		return pasteMenu;
	}

	public void resetSelectedMenu() {
		hideSelectedMenu();
		initSelectedMenu();
		selectedMenu.refreshMenu();
	}

	/**
	 * Builds new folder, select and refresh, then a view item whose detail and icon sub-items
	 * switch the view mode in onMenuItemClick.
	 */
	protected MenuItem2[] createDefaultMenuItems() {
		final MenuItemImpl menuView = new MenuItemImpl(R.id.menu_view, getActivity()
				.getString(R.string.menu_view), R.drawable.ic_menu_view, R.drawable.ic_menu_view_selected);
		menuView.addSubItem(R.id.menu_view_detail, getActivity().getString(R.string.menu_view_detail),
				R.drawable.ic_menu_detail);
		menuView.addSubItem(R.id.menu_view_icon, getActivity().getString(R.string.menu_view_icon),
				R.drawable.ic_menu_sub_icon);
		return new MenuItemImpl[] {
				new MenuItemImpl(R.id.menu_newfolder, getActivity().getString(R.string.menu_addfolder),
						R.drawable.ic_menu_newfolder, R.drawable.ic_menu_newfolder_selected),
				new MenuItemImpl(R.id.menu_select, getActivity().getString(R.string.menu_select),
						R.drawable.ic_menu_select, R.drawable.ic_menu_select_selected),
				new MenuItemImpl(R.id.menu_refresh, getActivity().getString(R.string.menu_refresh),
						R.drawable.ic_menu_refresh, R.drawable.ic_menu_refresh_selected), menuView
						};
	}

	/**
	 * The sub-item ids here must match the ids that updateSelectionMenu enables and disables.
	 */
	protected MenuItem2[] createSelectedMenuItems() {
		final MenuItemImpl menuAlzip = new MenuItemImpl(R.id.menu_archive, getActivity().getString(
				R.string.menu_archive), R.drawable.ic_menu_alzip, R.drawable.ic_menu_alzip_selected);
		menuAlzip.addSubItem(R.id.menu_decompress, getString(R.string.explorer_extract),
				R.drawable.ic_menu_sub_extract);
		menuAlzip.addSubItem(R.id.menu_compress, getString(R.string.explorer_compress),
				R.drawable.ic_menu_sub_compress);

		final MenuItemImpl menuFile = new MenuItemImpl(R.id.menu_file,
				getActivity().getString(R.string.menu_file), R.drawable.ic_menu_file,
				R.drawable.ic_menu_file_selected);
		menuFile.addSubItem(R.id.menu_delete, getString(R.string.menu_delete), R.drawable.ic_menu_sub_delete);
		menuFile.addSubItem(R.id.menu_copy, getString(R.string.menu_copy), R.drawable.ic_menu_sub_copy);
		menuFile.addSubItem(R.id.menu_cut, getString(R.string.menu_move), R.drawable.ic_menu_sub_move);
		menuFile.addSubItem(R.id.menu_property, getString(R.string.menu_property), R.drawable.ic_menu_sub_property);
		menuFile.addSubItem(R.id.menu_rename, getString(R.string.menu_rename), R.drawable.ic_menu_sub_rename);
		menuFile.addSubItem(R.id.menu_export, getString(R.string.menu_export), R.drawable.ic_menu_sub_export);

		return new MenuItemImpl[] {
				new MenuItemImpl(R.id.menu_select_all, getString(R.string.menu_select_all),
						R.drawable.ic_menu_select_all, R.drawable.ic_menu_select_all_selected),
				new MenuItemImpl(R.id.menu_deselect, getString(R.string.menu_deselect),
						R.drawable.ic_menu_cancel, R.drawable.ic_menu_cancel_selected), menuAlzip, menuFile };
	}

	protected MenuItem2[] createPasteMenuItems() {
		return new MenuItemImpl[] {
				new MenuItemImpl(R.id.menu_newfolder, getString(R.string.menu_addfolder),
						R.drawable.ic_menu_newfolder, R.drawable.ic_menu_newfolder_selected),
				new MenuItemImpl(R.id.menu_paste, getString(R.string.menu_paste),
						R.drawable.ic_menu_paste, R.drawable.ic_menu_paste_selected),
				new MenuItemImpl(R.id.menu_cancel, getString(R.string.menu_cancel),
						R.drawable.ic_menu_cancel, R.drawable.ic_menu_cancel_selected) };
	}

	/**
	 * Fills the bar only when it has no items, so repeated calls do not add duplicates.
	 */
	void initSelectedMenu() {
		if (selectedMenu.getItemCount() == 0) {
			MenuItem2[] items = createSelectedMenuItems();
			for (MenuItem2 item : items) {
				selectedMenu.addItem(item);
			}
		}
	}

	void initDefaultMenu() {
		if (defaultMenu.getItemCount() == 0) {
			MenuItem2[] items = createDefaultMenuItems();
			for (MenuItem2 item : items) {
				defaultMenu.addItem(item);
			}
		}
	}

	void initPasteMenu() {
		if (pasteMenu.getItemCount() == 0) {
			MenuItem2[] items = createPasteMenuItems();
			for (MenuItem2 item : items) {
				pasteMenu.addItem(item);
			}
		}
	}

	@Override
	public void onMenuItemClick(final MenuItem2 item) {
		// Some cases (sort, exit, setting) have ids that none of the create methods here add. They
		// are handled only if another menu sends them.
		switch (item.getId()) {
			case R.id.menu_cancel:
				cancelPaste();
				break;
			case R.id.menu_paste:
				showDialog("File", "Choose_file", "Paste_file");

				onPasteClicked();
				break;
			case R.id.menu_export:
				showDialog("File", "Choose_file", "Send_file");

				onShareClicked();
				break;
			case R.id.menu_property:
				showDialog("File", "Choose_file", "Attribute_file");

				onPropertyClicked();
				break;
			case R.id.menu_rename:
				showDialog("File", "Choose_file", "Edit_file");

				onRenameClicked();
				break;
			case R.id.menu_delete:
				showDialog("File", "Choose_file", "Delete_file");

				onDeleteClicked();
				break;
			case R.id.menu_copy:
				showDialog("File", "Choose_file", "Copy_file");

				// Copy and cut share the paste flow. The boolean passed to startPasteMode is true
				// for copy and false for move.
				startPasteMode(true);
				break;
			case R.id.menu_cut:
				showDialog("File", "Choose_file", "Cut_file");

				startPasteMode(false);
				break;
			case R.id.menu_newfolder:
				showDialog("File", "NewFolder_file", "");

				onNewFolderClicked();
				break;
			case R.id.menu_refresh:
				showDialog("File", "Refresh_file", "");

				refreshExplorer();
				break;
			case R.id.menu_sort_name:
				// Only the sort key changes; the current sortAscending direction is kept.
				setSortOrder(SortType.NAME, sortAscending);
				break;
			case R.id.menu_sort_time:
				setSortOrder(SortType.TIME, sortAscending);
				break;

			case R.id.menu_view_detail:
				showDialog("File", "List_file", "Detail list_file");

				setViewMode(ViewMode.DETAIL);
				break;
			case R.id.menu_view_icon:
				showDialog("File", "List_file", "Big list_file");

				setViewMode(ViewMode.BIGICON);
				break;
			case R.id.menu_exit:
				exitApp();
				break;
			case R.id.menu_setting:
				launchPicker();
				break;
			case R.id.menu_select_all:
				// Acts as a toggle: if every item is selected it clears the selection, otherwise
				// it checks all. The menu is then refreshed so the label and icon flip.
				final FileListAdapter adapter = getAdapter();
				if (adapter.isAllSelected()) {
					showDialog("File", "Choose_file", "Cancel_file");

					adapter.clearSelection();
				} else {
					showDialog("File", "Choose_file", "All_file");

					adapter.checkAll();
				}
				updateSelectionMenu();
				break;
			case R.id.menu_select:
				setSelectMode(true);
				break;
			case R.id.menu_deselect:
				setSelectMode(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void startPasteMode(boolean copy) {
		// The base class enters paste mode before the paste bar replaces the other bars.
		super.startPasteMode(copy);
		showPasteMenu();
	}

	public void showPasteMenu() {
		// GONE is used here instead of INVISIBLE so that setSelectMode can tell these bars were
		// hidden by paste mode.
		getDefaultMenu().setVisibility(View.GONE);
		getSelectedMenu().setVisibility(View.GONE);
		getPasteMenu().setVisibility(View.VISIBLE);

		getStatusBarView().setText(getString(R.string.paste_menu_desc));
		getPasteContainer().setVisibility(View.GONE);
	}

	@Override
	public void exitPasteMode() {
		// The paste bar is hidden before the base class leaves paste mode.
		pasteMenu.setVisibility(View.GONE);
		super.exitPasteMode();
	}

	@Override
	public void onBeforeRefresh() {
		super.onBeforeRefresh();
	}

	/**
	 * Affects only the bar that matches the current mode, selection or default. The paste bar is
	 * left unchanged, and null items are skipped.
	 */
	public void setMenuItemsEnabled(boolean enabled) {
		Log.d("menu", "setEnableMenuItems - " + enabled);

		if (isSelectMode()) {
			for (int i = 0; i < getSelectedMenu().getItemCount(); i++) {
				MenuItem2 menuItem = getSelectedMenu().getItem(i);
				if (menuItem != null) {
					getSelectedMenu().setItemEnabled(menuItem.getId(), enabled);
				}
			}
		} else {
			for (int i = 0; i < getDefaultMenu().getItemCount(); i++) {
				MenuItem2 menuItem = getDefaultMenu().getItem(i);
				if (menuItem != null) {
					getDefaultMenu().setItemEnabled(menuItem.getId(), enabled);
				}
			}
		}
	}

	public void exitApp() {
		// The presenter's onInit runs before the hosting activity is finished.
		filePresenter.onInit();
		getActivity().finish();
	}

	public void refreshExplorer() {
		refreshFolder(false);
	}

	@Override
	protected void onItemsUpdated() {
		// After the items reload, the selection bar is rebuilt because the checked positions and
		// the empty-folder state may have changed.
		super.onItemsUpdated();
		updateSelectionMenu();
	}

	@Override
	protected void onLongClickFile() {
		// A long click opens a submenu as if its item had been tapped: the file submenu for files
		// and the archive submenu for folders.
		getSelectedMenu().performItemClick(R.id.menu_file);
	}

	@Override
	protected void onLongClickFolder() {
		getSelectedMenu().performItemClick(R.id.menu_archive);
	}

	@Override
	protected boolean cancelPendingMode() {
		// An open popup is dismissed first, trying the selection bar before the default bar, and
		// the call then returns true. The base class handles the cancel only when neither bar had
		// a popup to dismiss.
		if (!selectedMenu.dismissPopup() && !defaultMenu.dismissPopup()) {
			return super.cancelPendingMode();
		} else {
			return true;
		}
	}
}
