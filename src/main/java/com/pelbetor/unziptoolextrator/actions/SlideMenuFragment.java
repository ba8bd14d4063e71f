/*
 * Runs a slide-out navigation panel with a file tree, a drop-down of root shortcuts (home, system
 * root, internal, external and USB roots) and a reorderable favorites drop-down backed by a
 * FavoraiteDao store. Clicks on tree rows and favorites go through notifyPathChanged to the
 * PathSelectListener. The host then calls openPath, which merges the file provider's listing into
 * the tree model, picks the shortcut that owns the path, rebuilds the tree rooted there and
 * scrolls to the row. Shortcut roots must be registered with setShortcutPath before openPath can
 * match them. Favorites live in favoriteList, which favoriteAdapter shows and favoriteStore
 * persists.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.adapter.FileTreeAdapter;
import com.pelbetor.unziptoolextrator.compressdialog.EditFavoriteDialog;
import com.pelbetor.unziptoolextrator.compressdialog.InputDialogListener;
import com.pelbetor.unziptoolextrator.compressdialog.ListDialog;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.data.FavoraiteDao;
import com.pelbetor.unziptoolextrator.data.FavoraiteInfo;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.treeview.DefaultTreeConfig;
import com.pelbetor.unziptoolextrator.treeview.TreeConfig;
import com.pelbetor.unziptoolextrator.treeview.TreeViewList;
import com.dorvira.example.adapter.TextIconAdapter;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.ConfirmListener;
import com.dorvira.example.dialog.FilePropertyDialog;
import com.dorvira.example.dialog.MessageDialogFragment;
import com.dorvira.example.search.FileBrowserPresenter;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.example.view.OnPopupListener;
import com.dorvira.example.view.StaticListView;
import com.dorvira.example.view.TreeListHorizontalScrollView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Acts as its own click listener for the two header buttons, the item click listener of the tree,
 * the dismiss listener of the shortcut popup, and the PathsCallback that hands paths to
 * MainActivity.
 */
public class SlideMenuFragment extends BaseExtractFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, PathsCallback
{

	private static final String LOG_TAG = SlideMenuFragment.class.getSimpleName();

	private TextView shortcutLabel;
	Button favoriteButton;
	FavoraiteDao favoriteStore;
	/**
	 * Holds FavoraiteInfo objects. initState passes this list to favoriteAdapter, and
	 * reloadFavorites replaces it with a fresh read from the store.
	 */
	private List favoriteList;
	FavoriteAdapter favoriteAdapter;
	DragSortListView favoriteListView;
	Drawable favoriteIcon;

	TreeViewList treeView;

	TreeConfig treeModel;
	FileTreeAdapter treeAdapter;

	/**
	 * Set in initState to the sum of two dimension resources: the container's left padding plus
	 * the item image's left padding.
	 */
	int treeLeftPadding;
	private SharedPreferences preferences;
	int pathIndex;
	FileBrowserPresenter fileProvider;
	private ProgressBar progressBar;
	/**
	 * Id returned by the provider's last startListing. Zero means no listing has been started, so
	 * watchPath has nothing to cancel.
	 */
	private long pendingTaskId;
	/**
	 * Path last passed to watchPath. selectShortcut compares the home path against it before it
	 * re-notifies.
	 */
	String currentPath;
	/**
	 * Tree item from the last click. openPath reads it to choose how to scroll and then sets it
	 * back to null.
	 */
	private FileItem selectedItem;
	/**
	 * Active shortcut id: 0 home, 1 system root, 2 internal, 3 external, 4 first USB root, and 4 +
	 * n the USB root at index n. A value of -1 means none is chosen yet.
	 */
	private int shortcutType;
	protected TextIconAdapter shortcutAdapter;
	/**
	 * Maps a shortcut id to its path. addShortcut uses the value put returns to tell a new id from
	 * one already listed.
	 */
	protected Map shortcutPaths;
	private ImageView shortcutIcon;
	private StateListDrawable shortcutArrowClosedDrawable;
	private StateListDrawable shortcutArrowOpenedDrawable;
	private StateListDrawable favoriteArrowClosedDrawable;
	StateListDrawable favoriteArrowOpenedDrawable;

	// Shortcut paths
	private String systemRootPath;
	private String homePath;
	private String internalPath;
	/**
	 * Segment count of internalPath, used by openPath as the tree's root level.
	 */
	private int internalLevel;
	private String externalPath;
	private int externalLevel;
	/**
	 * usbPaths, usbKeys and shortcutLevels are parallel lists indexed by id - 4: the root path,
	 * the same path with a separator appended for prefix tests, and its segment count.
	 * setShortcutPath and removeShortcut keep all three in step.
	 */
	private List usbPaths;
	private List usbKeys;
	private List shortcutLevels;
	Button shortcutButton;
	private PopupWindow favoritePopup;
	OnPopupListener popupListener;
	/**
	 * Each show method looks up its tag and removes any earlier dialog of the same kind before it
	 * shows a new one.
	 */
	private final String baseDialogTag = "base_dialog";
	private final String propertyDialogTag = "property_dialog";
	private final String editFavoriteDialogTag = "edit_favoraite_dialog";
	private final String errorDialogTag = "error_dialog";
	TreeListHorizontalScrollView treeContainer;
	/**
	 * Cached number of tree rows that fit in the container. onCreateView resets it to zero, and
	 * scrollToPath fills it only once the container has a height.
	 */
	private int visibleRowCount;
	/**
	 * When false, onCreateView registers the panel view with the sliding menu as ignored, so
	 * gestures on it do not drag the menu.
	 */
	private boolean menuPinned = true;

	/**
	 * The hook runs only for a non-null provider.
	 */
	public void setFileProvider(FileBrowserPresenter fileProvider)
	{
		this.fileProvider = fileProvider;

		if (this.fileProvider != null)
		{
			onFileProviderReady(fileProvider);
		}
	}

	/**
	 * Empty in this class; subclasses can override it to react once a provider is set.
	 */
	protected void onFileProviderReady(FileBrowserPresenter fileProvider)
	{

	}

	private PathSelectListener navigationListener;

	public void setNavigationListener(PathSelectListener navigationListener)
	{
		this.navigationListener = navigationListener;
	}

	public void setMenuPinned(boolean menuPinned)
	{
		this.menuPinned = menuPinned;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A retained instance keeps treeModel and treeAdapter across configuration changes. The
		// null checks reuse an existing model and adapter instead of replacing them.
		setRetainInstance(true);
		if (treeModel == null)
		{
			treeModel = new DefaultTreeConfig();
		}
		if (treeAdapter == null)
		{
			treeAdapter = new FileTreeAdapter(getActivity().getApplicationContext(), treeModel);
			treeAdapter.setTreeClickListener(treeClickListener);
		}

		// initState needs the activity for preferences, resources and the store, so it runs here
		// rather than in a constructor.
		initState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_left, container, false);
		// A new layout may have a different height, so the cached row count is cleared and
		// scrollToPath measures again.
		visibleRowCount = 0;
		treeView = (TreeViewList) view.findViewById(R.id.mainTreeView);

		favoriteButton = (Button) view.findViewById(R.id.favoraite);
		shortcutButton = (Button) view.findViewById(R.id.shortcut);
		shortcutIcon = (ImageView) view.findViewById(R.id.shortcut_img);
		shortcutLabel = (TextView) view.findViewById(R.id.shortcut_button_text);
		// shortcutType is -1 right after initState. A value of zero or more was kept from an
		// earlier view. Setting it to -1 before the call keeps selectShortcut from taking its
		// early return for re-selecting home, so the new icon and label are painted, and false
		// prevents any listener notification.
		if (shortcutType != -1)
		{
			int s = shortcutType;
			shortcutType = -1;
			selectShortcut(s, false);
		}
		treeContainer = (TreeListHorizontalScrollView) view.findViewById(R.id.treeViewContainer);
		treeContainer.setTreeAdater(treeAdapter);

		shortcutButton.getViewTreeObserver().addOnPreDrawListener(new WidthPreDrawListener(this));
		treeView.setAdapter(treeAdapter);
		treeView.setCollapsible(true);
		treeView.setOnItemClickListener(this);
		shortcutButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		// The drawables must exist before the next two calls, which show the "opened" arrows while
		// no popup is up.
		initDrawables();
		shortcutButton.setCompoundDrawablesWithIntrinsicBounds(null, null, shortcutArrowOpenedDrawable, null);
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(favoriteIcon, null, favoriteArrowOpenedDrawable, null);

		// A non-empty adapter means the tree survived from an earlier view, so the view is
		// scrolled back to the activity's current path.
		if (treeAdapter.getCount() > 0)
		{
			Activity activity = getActivity();
			if (activity instanceof MainActivity)
			{
				scrollToPath(((MainActivity) activity).getCurrentPath());
			}
		}

		if (!menuPinned)
		{
			Activity activity = getActivity();
			if (activity instanceof MainActivity)
			{
				((MainActivity) activity).getSlidingMenu().addIgnoredView(view);
			}
		}

		return view;
	}

	/**
	 * Each arrow is wrapped in a StateListDrawable under an empty state set, which matches every
	 * state, so one image shows in every state. Each button gets its own instances.
	 */
	private void initDrawables()
	{
		shortcutArrowClosedDrawable = new StateListDrawable();
		shortcutArrowClosedDrawable.addState(new int[0], getResources().getDrawable(R.drawable.ic_slide_title_arrow_close));
		shortcutArrowOpenedDrawable = new StateListDrawable();
		shortcutArrowOpenedDrawable.addState(new int[0], getResources().getDrawable(R.drawable.ic_slide_title_arrow_open));
		favoriteIcon = getResources().getDrawable(R.drawable.ic_slide_favoraite);
		favoriteArrowClosedDrawable = new StateListDrawable();
		favoriteArrowClosedDrawable.addState(new int[0], getResources().getDrawable(R.drawable.ic_slide_title_arrow_close));
		favoriteArrowOpenedDrawable = new StateListDrawable();
		favoriteArrowOpenedDrawable.addState(new int[0], getResources().getDrawable(R.drawable.ic_slide_title_arrow_open));
	}

	@Override
	public void onDestroyView()
	{
		if (treeAdapter != null)
		{
			// The adapter outlives the view on a retained instance, so only its caches are dropped
			// here.
			treeAdapter.clearCaches();
		}
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		onTreeItemClicked(view);
	}

	/**
	 * Shows a yes/no dialog and passes the missing item to FileItemDeleteCallback.
	 */
	public void showMissingDirDialog(FileItem item)
	{
		String title = getString(R.string.dialog_dir_not_exist_title);
		String msg = getString(R.string.dialog_dir_not_exist_message);

		showBaseDialog(title, msg, 0, new FileItemDeleteCallback(this, item), ButtonType.YES_NO.getValue());

	}

	/**
	 * The row's tag is its FileItem. A link whose target is gone clears the selection, shows the
	 * missing-directory dialog and returns without notifying. A live link closes the sliding menu
	 * to show the content. Any other item is handed to the adapter's click handling. Archives and
	 * items inside archives are reported as not openable.
	 */
	protected void onTreeItemClicked(View view)
	{
		selectedItem = (FileItem) view.getTag();
		if (selectedItem.isLink())
		{
			if (!FileUtil.fileExists(selectedItem.getPath()))
			{
				selectedItem = null;
				// The tag is read again because selectedItem has just been set to null.
				showMissingDirDialog((FileItem) view.getTag());
				return;
			}
			((SlidingActivity) getActivity()).getSlidingMenu().showContent(true);
		} else
		{
			treeAdapter.handleItemClick(view, view.getTag());
		}

		boolean openable = !selectedItem.isArchive() && !selectedItem.isInArchive();

		notifyPathChanged(((FileItem) selectedItem).getPath(), openable);
	}

	/**
	 * Every call from this class passes 1 as the third argument.
	 */
	public void notifyPathChanged(String path, boolean openable)
	{
		if (navigationListener != null)
		{
			navigationListener.onPathSelected(path, openable, 1);
		}
	}

	/**
	 * Maps shortcutType to its root path. Id 4 with no USB path falls into default, where
	 * shortcutType > 4 is false, so it returns "". For example, id 6 returns usbPaths[2] when
	 * three USB paths are known and "" when only two are. An id of -1 also returns "".
	 */
	public String getCurrentPath()
	{
		String result;
		switch (shortcutType)
		{
		case 0:
			result = homePath;
			break;
		case 1:
			result = systemRootPath;
			break;
		case 2:
			result = internalPath;
			break;
		case 3:
			result = externalPath;
			break;
		case 4:
			if (usbPaths.size() > 0)
			{
				result = (String) usbPaths.get(0);
				break;
			}
			// falls through when no USB path is known
		default:
			if (shortcutType > 4)
			{
				int index = shortcutType - 4;
				if (usbPaths.size() > index)
				{
					result = (String) usbPaths.get(index);
					break;
				}
			}
			result = "";
			break;
		}

		return result;
	}

	/**
	 * Does nothing unless the fragment is attached, because it needs resources and preferences.
	 * Picking home again while home is active reloads the home path and notifies only if it
	 * differs from currentPath, ignoring case. Otherwise it updates the icon and label and
	 * notifies with the new root path when fireNotification is true.
	 */
	public void selectShortcut(int id, boolean fireNotification)
	{
		if (isAdded())
		{
			String path = "";
			if (shortcutType == id && shortcutType == 0)
			{

				String defaultPath = FileUtil.getInternalStoragePath();
				homePath = preferences.getString(getString(R.string.key_home_path), defaultPath);
				if (fireNotification && !currentPath.equalsIgnoreCase(homePath))
				{
					notifyPathChanged(homePath, true);
				}
				return;
			} else
			{
				if (id == 0)
				{
					String defaultPath = FileUtil.getInternalStoragePath();
					homePath = preferences.getString(getString(R.string.key_home_path), defaultPath);
					// If the stored home directory no longer exists, the loop walks up through
					// parents. It stops at "/", at the first parent that exists, or when
					// getParentPath returns an empty string. The result is saved as the new home
					// and reported to MainActivity.
					if (!FileUtil.fileExists(homePath))
					{
						// Walk up from homePath until an existing directory is found
						String parent = FormatUtil.getParentPath(homePath, File.separatorChar);
						while (!parent.equals("/") && !FileUtil.fileExists(parent))
						{
							parent = FormatUtil.getParentPath(parent, File.separatorChar);
							if (parent.isEmpty())
							{
								break;
							}
						}

						homePath = parent;
						// commit() writes the preference synchronously before the activity is told
						// about the new home.
						preferences.edit().putString(getString(R.string.key_home_path), parent).commit();
						Activity activity = getActivity();
						if (activity instanceof MainActivity)
						{
							((MainActivity) activity).onFavoriteSaved(id, parent, false);
						}
					}
				}
				shortcutType = id;
				switch (shortcutType)
				{
				case 0:
					shortcutIcon.setImageResource(R.drawable.ic_slide_title_home);
					shortcutLabel.setText(R.string.explorer_pathshortcut_alzipfolder);
					path = homePath;
					break;
				case 1:
					shortcutIcon.setImageResource(R.drawable.ic_slide_title_root);
					shortcutLabel.setText(R.string.explorer_pathshortcut_systemroot);
					path = systemRootPath;
					break;
				case 2:
					shortcutIcon.setImageResource(R.drawable.ic_slide_title_sd);
					shortcutLabel.setText(R.string.explorer_pathshortcut_internal);
					path = internalPath;
					break;
				case 3:
					shortcutIcon.setImageResource(R.drawable.ic_slide_title_external);
					shortcutLabel.setText(R.string.explorer_pathshortcut_externel);
					path = externalPath;
					break;
				case 4:
					shortcutIcon.setImageResource(R.drawable.ic_slide_title_usb);
					shortcutLabel.setText(R.string.explorer_pathshortcut_usb);
					if (usbPaths.size() > 0)
					{
						path = (String) usbPaths.get(0);
					}
					break;
				default:
					break;
				}

				// Ids above 4 are labelled with index + 1, so id 6 shows the USB label followed by
				// "3". path stays "" when no USB path exists at that index, and the check below
				// then skips notification.
				if (shortcutType > 4)
				{
					int index = shortcutType - 4;
					shortcutIcon.setImageResource(R.drawable.ic_slide_title_usb);
					shortcutLabel.setText(getString(R.string.explorer_pathshortcut_usb) + String.valueOf(index + 1));
					if (usbPaths.size() > index)
					{
						path = (String) usbPaths.get(index);
					}
				}
			}
			if (fireNotification && !path.isEmpty())
			{
				notifyPathChanged(path, true);
			}
		}
	}

	/**
	 * An empty or null list only shows a toast. Otherwise it switches the arrow to "closed",
	 * builds a focusable popup as wide as the button and fills it with a drag-sort list of
	 * favorites.
	 */
	protected void showFavoritePopup()
	{
		if (favoriteList != null && !favoriteList.isEmpty())
		{
			favoriteButton.setCompoundDrawablesWithIntrinsicBounds(favoriteIcon, null, favoriteArrowClosedDrawable,
					null);

			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Creating a popup window
			View popupView = layoutInflater.inflate(R.layout.slide_dropdown_list, null, false);
			favoritePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// A background is needed so the popup is dismissed on an outside touch.
			favoritePopup.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources()));
			favoritePopup.setOutsideTouchable(true);
			favoritePopup.setOnDismissListener(new PopupDismissListener(this));

			favoritePopup.setWidth(favoriteButton.getWidth());
			// For PopupWindow, -1 selects the default animation.
			favoritePopup.setAnimationStyle(-1);

			// set listView

			favoriteListView = (DragSortListView) favoritePopup.getContentView().findViewById(android.R.id.list);
			// Drag handles start hidden in the adapter; enableFavoriteDrag turns them on while
			// this list view exists. The list itself allows dragging so a grabbed handle works at
			// once.
			favoriteAdapter.setDragEnabled(false);
			DragSortController controller = createFloatViewManager(favoriteListView);
			favoriteListView.setFloatViewManager(controller);
			favoriteListView.setOnTouchListener(controller);
			favoriteListView.setAdapter(favoriteAdapter);
			favoriteListView.setDragEnabled(true);
			favoriteListView.setDropListener(new FavoriteDragListener(this));
			favoriteListView.setOnItemLongClickListener(new FavoriteLongClickListener(this));
			favoriteListView.setOnItemClickListener(new FavoriteItemClickListener(this));

			favoritePopup.showAsDropDown(favoriteButton, 0, 0);
			if (popupListener != null)
			{
				popupListener.onPopupShown2(favoritePopup);
			}

		} else
		{
			Toast.makeText(getActivity(), R.string.toast_favoraite_empty, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Does nothing until initState has created shortcutPaths. The current shortcut's row is marked
	 * selected through the adapter's index for shortcutType. Dismissing the popup goes to
	 * onDismiss, which restores the arrow.
	 */
	protected void showShortcutPopup()
	{
		if (shortcutPaths != null)
		{
			shortcutButton.setCompoundDrawablesWithIntrinsicBounds(null, null, shortcutArrowClosedDrawable, null);

			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Creating a popup window
			View popupView = layoutInflater.inflate(R.layout.slide_dropdown_container, null, false);
			final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			// A background is needed so the popup is dismissed on an outside touch.
			popupWindow.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources()));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(this);

			popupWindow.setWidth(shortcutButton.getWidth());
			popupWindow.setAnimationStyle(-1);

			// set listView
			StaticListView listView = (StaticListView) popupWindow.getContentView().findViewById(R.id.popup_list);
			listView.setSelectedIndex(shortcutAdapter.indexOfId(shortcutType));
			listView.setAdapter(shortcutAdapter);
			listView.setOnItemClickListener(new PathPopupItemListener(this, popupWindow));

			popupWindow.showAsDropDown(shortcutButton, 0, 0);
			if (popupListener != null)
			{
				popupListener.onPopupShown2(popupWindow);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.favoraite:
			showDialog("Bookmark", "", "");
			showFavoritePopup();
			break;
		case R.id.shortcut:
			showShortcutPopup();
			break;
		}
	}

	/**
	 * Field initializers run before onCreate, so the adapter created there receives a non-null
	 * listener.
	 */
	private View.OnClickListener treeClickListener = new OwnerClickListener(this);

	/**
	 * Drags start on touch-down on a view with id drag_handle. Items can be reordered but not
	 * removed by swiping.
	 */
	public DragSortController createFloatViewManager(DragSortListView listView)
	{
		DragSortController controller = new DragSortController(listView);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);

		return controller;
	}

	/**
	 * Moves a favorite in the store; returns true if the store reports a change.
	 */
	public boolean isFavoriteMovable(int from, final int to)
	{
		long rowFrom = favoriteStore.moveOrder(from, to);
		if (rowFrom > 0)
		{
			return true;

		}
		return false;
	}

	/**
	 * Only the shortcut popup registers this fragment as its dismiss listener, so only the
	 * shortcut arrow is restored here.
	 */
	@Override
	public void onDismiss()
	{
		shortcutButton.setCompoundDrawablesWithIntrinsicBounds(null, null, shortcutArrowOpenedDrawable, null);
		if (popupListener != null)
		{
			popupListener.onPopupDismissed2();
		}
	}

	/**
	 * Path fields start as empty strings rather than null, because openPath calls string methods
	 * on them before every shortcut may be registered. A null result from the store becomes an
	 * empty list, so the isEmpty checks elsewhere hold.
	 */
	@SuppressLint("UseSparseArrays")
	protected void initState()
	{
		preferences = getActivity().getSharedPreferences(getActivity().getString(R.string.shared_preference_name),
				Context.MODE_PRIVATE);
		shortcutPaths = new HashMap();
		shortcutType = -1;

		externalPath = "";
		internalPath = "";
		internalLevel = 0;
		systemRootPath = "";
		homePath = "";

		shortcutLevels = new ArrayList();
		usbPaths = new ArrayList();
		usbKeys = new ArrayList();

		favoriteStore = new FavoraiteDao(getActivity());
		favoriteStore.open();
		favoriteList = favoriteStore.getAll();
		if (favoriteList == null)
		{
			favoriteList = new ArrayList();
		}
		favoriteAdapter = new FavoriteAdapter(this, getActivity(), favoriteList);

		// Left indent of the tree items
		treeLeftPadding = (int) getResources().getDimension(R.dimen.tree_list_container_left_padding)
				+ (int) getResources().getDimension(R.dimen.treeview_list_item_image_left_padding);
	}

	/**
	 * Merges the provider's children of item, copied into newItem, with the tree model's children
	 * of the same node. Both passes move their cursors only forward and compare entries first by
	 * attributes, then by name ignoring case, then by exact name, so both lists must be ordered
	 * that way. Worked example with equal attributes: provider [a, c] and tree [a, b]. Pass one
	 * keeps a, finds a < b < c and removes b. Pass two matches a, and the tail loop appends c,
	 * giving [a, c].
	 */
	private void syncTreeChildren(FileItem item)
	{
		FileItem newItem = new FileItem(item.getPath(), 0L, 0L, true, false);
		newItem.copyChildrenFrom(item);
		int oldCnt = newItem.getChildCount();
		int i = 0;
		// First pass: every tree child with no matching provider entry is removed. An archive
		// entry whose attributes differ ends the search for that tree child.
		for (FileItem item2 : (List<FileItem>) treeModel.getChildren(newItem))
		{
			boolean found = false;
			while (i < oldCnt)
			{
				FileItem old = (FileItem) newItem.getChild(i);
				if (old.getAttributes() != item2.getAttributes())
				{
					if (old.isArchive())
					{
						break;
					}
					i++;
				} else
				{
					int comp = old.getName().compareToIgnoreCase(item2.getName());
					if (comp < 0)
					{
						i++;
						continue;
					} else if (comp > 0)
					{
						break;
					} else
					{
						comp = old.getName().compareTo(item2.getName());
						if (comp < 0)
						{
							i++;
							continue;
						} else if (comp > 0)
						{
							break;
						}
					}
					found = true;
					break; // Existed
				}
			}
			if (found)
			{
				continue;
			}

			// The item is not in the fresh listing any more; drop it from the tree.
			treeModel.removeNode(item2);
		}

		// Second pass: provider entries that sort before the current tree child are inserted
		// before it, one that sorts after it is added after it, and a match just advances pos.
		int pos = 0;
		for (FileItem item2 : (List<FileItem>) treeModel.getChildren(newItem))
		{
			for (; pos < oldCnt; pos++)
			{
				FileItem old = (FileItem) newItem.getChild(pos);
				if (old.getAttributes() != item2.getAttributes())
				{
					if (old.isArchive())
					{
						Logger.d(LOG_TAG, "Wow. Really? " + old);
					} else
					{
						treeModel.addBeforeChild(newItem, old, item2);
					}
					continue;
				}

				int comp = old.getName().compareToIgnoreCase(item2.getName());
				if (comp < 0)
				{
					treeModel.addBeforeChild(newItem, old, item2);
					continue;
				} else if (comp > 0)
				{
					pos++;
					treeModel.addAfterChild(newItem, old, item2);
					break;
				} else
				{
					// Compare case.
					comp = old.getName().compareTo(item2.getName());
					if (comp < 0)
					{
						treeModel.addBeforeChild(newItem, old, item2);
						continue;
					} else if (comp > 0)
					{
						pos++;
						treeModel.addAfterChild(newItem, old, item2);
						break;
					}
				}
				// Existed
				pos++;
				break;
			}
		}

		// Provider entries left over after the last tree child are appended under the node with no
		// anchor.
		while (pos < oldCnt)
		{
			FileItem old = (FileItem) newItem.getChild(pos);
			treeModel.addAfterChild(newItem, old, null);
			pos++;
		}
	}
	/**
	 * If the last click was on a link, the click already showed the content, so this only clears
	 * the selection. Otherwise, if the path lies outside the subtree of the selected node (or of
	 * the shortcut root), the tree is first reset to the system root. Then the path's nodes are
	 * synced into the tree, the owning shortcut is chosen, the tree is rebuilt at that root and
	 * level, and the view scrolls to the row.
	 */
	public void openPath(String path, boolean select)
	{

		if (selectedItem != null && selectedItem.isLink())
		{
			selectedItem = null;
		} else
		{
			// The first step is that we update the content of current node.
			int mark = 0;
			String sep = new String(File.separator);

			String currentPath = getCurrentPath();
			FileItem selectedNode = (FileItem) treeModel.getSelectedNode();
			if (selectedNode != null)
			{
				currentPath = ((FileItem) selectedNode).getPath();
			}
			String currentPathPrefix = FormatUtil.appendSeparator(currentPath, File.separatorChar);
			// Equality ignores case, but the prefix test with indexOf is case-sensitive.
			if (!currentPath.equalsIgnoreCase(path) && path.indexOf(currentPathPrefix) != 0)
			{
				// The path is outside the current tree; rebuild it from the system root.
				treeModel.rebuildTree(new FileItem(systemRootPath, 0L, 0L, true, false), 0);
				treeAdapter.setRootLevel(0);
			}

			FileItem item = fileProvider.getItemByPath(path);

			if (treeModel.isInTree(item))
			{
				// The current path is in working tree. So we just update them.
				if (!item.isArchive() && !item.isInArchive())
				{
					syncTreeChildren(item);
				}
			} else
			{
				// The provider's root is added with a copy of its children the first time the tree
				// needs it.
				FileItem root = fileProvider.getRootItem2();
				if (!treeModel.isInTree((FileItem) root))
				{
					// The root is not in the tree yet; add it with its children.
					FileItem clonedNode = new FileItem(root);
					clonedNode.copyChildrenFrom(root);
					treeModel.addAfterChild(null, root, null);
					for (int i = 0; i < clonedNode.getChildCount(); i++)
					{
						FileItem child = (FileItem) clonedNode.getChild(i);
						treeModel.addAfterChild(root, child, null);
					}
				}
				// The second step is we try to add the desired and not-in-archive node to
				// working tree.
				StringTokenizer st = new StringTokenizer(path, File.separator);
				FileItem pNode;
				StringBuilder sb = new StringBuilder(File.separator);
				while (st.hasMoreElements())
				{
					String s = (String) st.nextElement();
					if (sb.toString().compareToIgnoreCase(sep) == 0)
					{
						sb.append(s);
					} else
					{
						sb.append(File.separator + s);
					}

					pNode = (FileItem) fileProvider.getItemByPath(sb.toString());
					if (pNode != null && !pNode.isArchive() && !pNode.isInArchive())
					{
						if (!treeModel.isInTree(pNode))
						{
							FileItem p = (FileItem) pNode.getParent();
							if (p != null && treeModel.isInTree((FileItem) p))
							{
								// Refresh the parent so that the node gets added.
								syncTreeChildren(p);
							} else
							{
								Logger.d(LOG_TAG, "Wow. Why not? " + p);
							}
						}
						// Now we can refresh it.
						if (treeModel.isInTree(pNode))
						{
							syncTreeChildren(pNode);
						} else
						{
							Logger.d(LOG_TAG, "Wow. Why not?(2) " + pNode);
							continue;
						}
					}
				}
			}
			// Find the shortcut (home, internal, external, USB or root) the path belongs to
			path = item.getPath();
			if (item.isArchive() || item.isInArchive())
			{
				path = ((FileInfo) item).getArchivePath();
			}
			// The separator-terminated forms are used for the indexOf == 0 prefix tests; equality
			// with the bare path covers the root itself.
			String pHome = FormatUtil.appendSeparator(homePath, File.separatorChar);
			String pInternal = FormatUtil.appendSeparator(internalPath, File.separatorChar);
			String pExternal = "";
			if (!externalPath.isEmpty())
			{
				pExternal = FormatUtil.appendSeparator(externalPath, File.separatorChar);
			}

			// The match order depends on the active shortcut. With home or none: home, USB,
			// internal, external, else root. With USB: USB, internal, external, root. With
			// external: USB, external, internal, root. With internal: USB, external, otherwise it
			// stays internal if under it, else root. With root: it switches to internal, external
			// or USB only when the path lies under one of them. When external lies inside
			// internal, this order decides which one wins.
			int checkType = shortcutType;
			if (shortcutType == 0 || shortcutType == -1)
			{
				mark = 0;
				// Example: homePath "/m/d/home", internalPath "/m/d", shortcut 0, path
				// "/m/d/docs". Home does not match, no USB root matches and the path is under
				// internal, so checkType becomes 2.
				if (path.compareToIgnoreCase(homePath) == 0 || path.indexOf(pHome) == 0)
				{
					checkType = 0;
					mark = 1;
				}
				if (mark == 0 && !usbPaths.isEmpty())
				{
					for (int i = 0; i < usbPaths.size(); i++)
					{
						if (path.compareToIgnoreCase((String) usbPaths.get(i)) == 0
								|| path.indexOf((String) usbKeys.get(i)) == 0)
						{
							checkType = i + 4;
							mark = 1;
							break;
						}
					}
				}
				if (mark == 0)
				{
					if ((path.compareToIgnoreCase(internalPath) == 0) || path.indexOf(pInternal) == 0)
					{
						checkType = 2;
					} else if (!externalPath.isEmpty() && (path.compareToIgnoreCase(externalPath) == 0 || path.indexOf(pExternal) == 0))
					{
						checkType = 3;
					} else
					{
						checkType = 1;
					}
				}
			} else if (shortcutType >= 4)
			{
				mark = 0;
				if (!usbPaths.isEmpty())
				{
					for (int i = 0; i < usbPaths.size(); i++)
					{
						if (path.compareToIgnoreCase((String) usbPaths.get(i)) == 0
								|| path.indexOf((String) usbKeys.get(i)) == 0)
						{
							checkType = i + 4;
							mark = 1;
							break;
						}
					}
				}
				if (mark == 0)
				{
					if ((path.compareToIgnoreCase(internalPath) == 0) || path.indexOf(pInternal) == 0)
					{
						checkType = 2;
					} else if (!externalPath.isEmpty() && (path.compareToIgnoreCase(externalPath) == 0 || path.indexOf(pExternal) == 0))
					{
						checkType = 3;
					} else
					{
						checkType = 1;
					}
				}
			} else if (shortcutType == 3)
			{
				mark = 0;

				if (!usbPaths.isEmpty())
				{
					for (int i = 0; i < usbPaths.size(); i++)
					{
						if (path.compareToIgnoreCase((String) usbPaths.get(i)) == 0
								|| path.indexOf((String) usbKeys.get(i)) == 0)
						{
							checkType = i + 4;
							mark = 1;
							break;
						}
					}
				}
				if (mark == 0)
				{
					if (!externalPath.isEmpty() && (path.compareToIgnoreCase(externalPath) == 0 || path.indexOf(pExternal) == 0))
					{
						checkType = 3;
					} else if ((path.compareToIgnoreCase(internalPath) == 0) || path.indexOf(pInternal) == 0)
					{
						checkType = 2;
					} else
					{
						if (!externalPath.isEmpty() && path.compareToIgnoreCase(externalPath) != 0
								&& path.indexOf(pExternal) != 0)
						{
							checkType = 1;
						} else if (externalPath.isEmpty())
						{
							checkType = 1;
						}
					}
				}
			} else if (shortcutType == 2)
			{
				mark = 0;
				if (!usbPaths.isEmpty())
				{
					for (int i = 0; i < usbPaths.size(); i++)
					{
						if (path.compareToIgnoreCase((String) usbPaths.get(i)) == 0
								|| path.indexOf((String) usbKeys.get(i)) == 0)
						{
							checkType = i + 4;
							mark = 1;
							break;
						}
					}
				}
				if (mark == 0)
				{
					if (!externalPath.isEmpty() && (path.compareToIgnoreCase(externalPath) == 0 || path.indexOf(pExternal) == 0))
					{
						checkType = 3;
					} else if (path.compareToIgnoreCase(internalPath) != 0 && path.indexOf(pInternal) != 0)
					{
						checkType = 1;
					}
				}
			} else if (shortcutType == 1)
			{
				if (path.compareToIgnoreCase(internalPath) != 0 && path.indexOf(pInternal) != 0)
				{
					if (!externalPath.isEmpty() && (path.compareToIgnoreCase(externalPath) == 0 || path.indexOf(pExternal) == 0))
					{
						checkType = 3;
					} else if (!usbPaths.isEmpty())
					{
						for (int i = 0; i < usbPaths.size(); i++)
						{
							if (path.compareToIgnoreCase((String) usbPaths.get(i)) == 0
									|| path.indexOf((String) usbKeys.get(i)) == 0)
							{
								checkType = i + 4;
								break;
							}
						}
					}
				} else
				{
					checkType = 2;
				}
			}
			// Updates the icon and label without notifying, because the path is already being
			// opened.
			if (checkType != shortcutType)
			{
				selectShortcut(checkType, false);
			}
			// Root path and depth of the matched shortcut
			String rootPath = "/";
			int redundanceLength = 0;
			switch (checkType)
			{
			case 0:
				rootPath = homePath;
				redundanceLength = FormatUtil.countPathSegments(homePath);
				break;
			case 1:
				rootPath = "/";
				redundanceLength = 0;
				break;
			case 2:
				rootPath = internalPath;
				redundanceLength = internalLevel;
				break;
			case 3:
				rootPath = externalPath;
				redundanceLength = externalLevel;
				break;
			}

			if (checkType >= 4)
			{
				int i = checkType - 4;
				if (usbPaths.size() > i)
				{
					rootPath = (String) usbPaths.get(i);
					redundanceLength = (Integer) shortcutLevels.get(i);
				}
			}

			// We have to build the tree with this option.
			if (rootPath != null && !rootPath.isEmpty())
			{
				boolean reconstructed;

				// If rebuilding fails, it retries with the real file that findMatchingFileByPath
				// returns, but only when its absolute path differs. For home, the home path is
				// updated to that path. If neither works, the tree is not rebuilt and the root
				// level is left as it was.
				try
				{
					reconstructed = treeModel.rebuildTree(new FileItem(rootPath, 0L, 0L, true, false), redundanceLength);
				} catch (Exception e)
				{
					// Retry with the real file matching the root path, if it differs.
					File realRoot = FileUtil.findMatchingFileByPath(rootPath);
					if (realRoot != null && !rootPath.equals(realRoot.getAbsolutePath()))
					{
						reconstructed = treeModel.rebuildTree(new FileItem(realRoot), redundanceLength);
						if (checkType == 0)
						{
							homePath = realRoot.getAbsolutePath();
						}
					} else
					{
						reconstructed = false;
					}
				}
				if (reconstructed)
				{
					treeAdapter.setRootLevel(redundanceLength);
				}
				// A clicked item that equals the opened item is scrolled to as an item; otherwise
				// the row is found from the path.
				if (selectedItem == null)
				{
					scrollToPath(path);
				} else if (selectedItem.isLink() || selectedItem.equals(item))
				{
					scrollToItem(selectedItem);
				} else
				{
					scrollToPath(path);
				}
				selectedItem = null;
			}
		}
	}

	/**
	 * Estimates how many rows are visible, then posts a selection and scroll 300 ms later and
	 * checks the row at once. The measured list height plus the divider serves as one row's
	 * height.
	 */
	protected void scrollToPath(String path)
	{
		int visibleCount = visibleRowCount;
		if (visibleCount == 0)
		{
			treeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int itemHeight = treeView.getMeasuredHeight() + treeView.getDividerHeight();
			int height = treeContainer.getHeight();
			// Before layout the container height is 0, so the screen height is used and the result
			// is not cached. Example: screen 1920 and row 96 give (1920 - 192) / 96 - 2 = 16. With
			// a container of 960 the count is 10, and that value is cached.
			if (height == 0)
			{
				Point realSize = new Point();
				getActivity().getWindowManager().getDefaultDisplay().getSize(realSize);

				visibleCount = (realSize.y - (itemHeight * 2)) / itemHeight - 2;
			} else
			{
				visibleCount = height / itemHeight;
				visibleRowCount = visibleCount;
			}
		}

		try
		{
			int i = treeModel.getVisiblePosition(new FileItem(path, 0L, 0L, true, false));
			int firstVisiblePosition = treeView.getFirstVisiblePosition();
			// -1 keeps the scroll position when the item is already visible
			int topPosition = firstVisiblePosition < i && firstVisiblePosition + visibleCount >= i ? -1 : i;

			treeView.postDelayed(new SelectAndScrollTask(this, topPosition, i), 300);
			treeView.setItemChecked(i, true);
		} catch (Exception ex)
		{
			// Scrolling is best effort; failures are ignored.
		}
	}

	/**
	 * Unlike scrollToPath, it does not check visibility and always posts the scroll 300 ms later.
	 */
	protected void scrollToItem(FileItem item)
	{
		int i = treeModel.getVisiblePosition(item);
		treeView.postDelayed(new ScrollToPositionTask(this, i), 300);
	}

	public void setProgressVisible(boolean visible)
	{
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onPathSelected(int index)
	{

	}

	/**
	 * Keeps at most one listing in flight: any earlier task is cancelled before a new one starts
	 * for the path.
	 */
	public void watchPath(String path)
	{
		currentPath = path;

		if (pendingTaskId != 0)
		{
			fileProvider.cancelTask(pendingTaskId);
		}
		pendingTaskId = fileProvider.startListing(currentPath, new BrowserCallback(this, currentPath));
	}

	/**
	 * Selects by id alone, notifies the listener and always returns true.
	 */
	public boolean onShortcutSelected(int id, String path)
	{
		selectShortcut(id, true);

		return true;
	}

	/**
	 * Records the root path for a shortcut id and, for internal, external and USB roots, its
	 * segment count, then adds or updates its menu row. Id 4 writes USB slot 0. A larger id writes
	 * slot id - 4, but when that slot does not exist the entry is appended at the end, so it lands
	 * at index i only if exactly i entries already exist, e.g. id 5 right after id 4.
	 */
	public void setShortcutPath(int id, String path, boolean fireSelected)
	{
		int normalSrc;
		int selectedSrc;
		String shortcutText;
		normalSrc = 0;
		selectedSrc = 0;
		shortcutText = "";
		switch (id)
		{
		case 0:
			homePath = path;
			shortcutText = getString(R.string.explorer_pathshortcut_alzipfolder);
			normalSrc = R.drawable.ic_slide_home;
			selectedSrc = R.drawable.ic_slide_home_on;
			break;
		case 1:
			systemRootPath = path;
			shortcutText = getString(R.string.explorer_pathshortcut_systemroot);
			normalSrc = R.drawable.ic_slide_root;
			selectedSrc = R.drawable.ic_slide_root_on;
			break;
		case 2:
			internalPath = path;
			internalLevel = FormatUtil.countPathSegments(internalPath);
			shortcutText = getString(R.string.explorer_pathshortcut_internal);
			normalSrc = R.drawable.ic_slide_sd;
			selectedSrc = R.drawable.ic_slide_sd_on;
			break;
		case 3:
			externalPath = path;
			externalLevel = FormatUtil.countPathSegments(externalPath);
			shortcutText = getString(R.string.explorer_pathshortcut_externel);
			normalSrc = R.drawable.ic_slide_external;
			selectedSrc = R.drawable.ic_slide_external_on;
			break;
		case 4:
			if (usbPaths.isEmpty())
			{
				usbPaths.add(path);
				usbKeys.add(FormatUtil.appendSeparator(path, File.separatorChar));
				shortcutLevels.add(FormatUtil.countPathSegments(path));
			} else
			{
				usbPaths.set(0, path);
				usbKeys.set(0, FormatUtil.appendSeparator(path, File.separatorChar));
				shortcutLevels.set(0, FormatUtil.countPathSegments(path));
			}
			shortcutText = getString(R.string.explorer_pathshortcut_usb);
			selectedSrc = R.drawable.ic_slide_usb_on;
			normalSrc = R.drawable.ic_slide_usb;
			break;
		}

		if (id > 4)
		{
			int i = id - 4;
			if (usbPaths.size() <= i)
			{
				usbPaths.add(path);
				usbKeys.add(FormatUtil.appendSeparator(path, File.separatorChar));
				shortcutLevels.add(FormatUtil.countPathSegments(path));
			} else
			{
				usbPaths.set(i, path);
				usbKeys.set(i, FormatUtil.appendSeparator(path, File.separatorChar));
				shortcutLevels.set(i, FormatUtil.countPathSegments(path));
			}
			shortcutText = this.getResources().getString(R.string.explorer_pathshortcut_usb) + String.valueOf(i + 1);
			normalSrc = R.drawable.ic_slide_usb;
			selectedSrc = R.drawable.ic_slide_usb_on;
		}

		// An empty path or an id with no icon (below 0) still updates the fields above but adds no
		// menu row.
		if (!shortcutText.isEmpty() && !path.isEmpty() && normalSrc != 0)
		{
			addShortcut(id, shortcutText, path, normalSrc, selectedSrc);
		}
	}

	protected void addShortcut(int id, String text, String path, int imgRes, int selectedImgRes)
	{
		// A non-null previous value means the id is already listed, so only its text is updated.
		// If that id is the active shortcut, its header label is redrawn too. A new id creates the
		// adapter the first time it is needed and appends a row.
		if (shortcutPaths.put(id, path) != null)
		{
			if (shortcutAdapter.updateText(id, text))
			{

				if (shortcutType == id)
				{
					switch (shortcutType)
					{
					case 0:
						shortcutLabel.setText(R.string.explorer_pathshortcut_alzipfolder);
						break;

					case 1:
						shortcutLabel.setText(R.string.explorer_pathshortcut_systemroot);
						break;

					case 2:
						shortcutLabel.setText(R.string.explorer_pathshortcut_internal);
						break;

					case 3:
						shortcutLabel.setText(R.string.explorer_pathshortcut_externel);
						break;

					case 4:
						shortcutLabel.setText(R.string.explorer_pathshortcut_usb);
						break;

					default:
						shortcutLabel.setText(getString(R.string.explorer_pathshortcut_usb)
								+ String.valueOf(shortcutType - 4 + 1));
						break;
					}

				}
			}
		} else
		{
			if (shortcutAdapter == null)
			{
				shortcutAdapter = new TextIconAdapter(getActivity(), R.layout.slide_dropdown_item, R.id.tvText,
						R.id.ivIcon);
			}

			shortcutAdapter.addItemWithSelectedIcon(id, text, imgRes, selectedImgRes);
		}
	}

	/**
	 * Removing external clears its path and level. Removing a USB id deletes its slot from all
	 * three lists, which shifts later slots down by one. For ids 0 to 2 only the map entry and
	 * menu row are removed; their path fields are kept.
	 */
	public void removeShortcut(int id)
	{
		shortcutPaths.remove(id);
		if (shortcutAdapter != null)
		{
			shortcutAdapter.removeItem(id);
		}
		if (id == 3)
		{
			externalPath = "";
			externalLevel = 0;
		} else if (id >= 4)
		{
			int index = id - 4;
			if (usbPaths.size() > index)
			{
				usbPaths.remove(index);
				usbKeys.remove(index);
				shortcutLevels.remove(index);
			}
		}
	}

	public void collapseItem(FileItem item)
	{
		if (treeModel.isInTree(item))
		{
			treeModel.removeNode((FileItem) item);
		}
	}

	/**
	 * Removes any earlier error dialog and shows the new one in the same transaction; show(ft,
	 * tag) commits it. Only an OK button is offered.
	 */
	void showErrorDialog(String title, String msg, ConfirmListener confirmListener)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prv = getFragmentManager().findFragmentByTag(errorDialogTag);
		if (prv != null)
		{
			ft.remove(prv);
		}
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, msg, 0, confirmListener,
				ButtonType.OK.getValue(), 0, 0);
		dialog.setTargetFragment(this, 0);
		dialog.show(ft, errorDialogTag);

	}

	/**
	 * Same replace-then-show pattern as the error dialog, with the message icon and button flags
	 * passed through.
	 */
	protected void showBaseDialog(String title, String msg, int msgIcon, ConfirmListener listener, int flags)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prv = getFragmentManager().findFragmentByTag(baseDialogTag);
		if (prv != null)
		{
			ft.remove(prv);
		}
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, msg, msgIcon, listener, flags);
		dialog.setTargetFragment(this, 0);
		dialog.show(ft, baseDialogTag);
	}

	/**
	 * Builds the four-item menu (edit, delete, order, property) and hands the favorite to the item
	 * listener.
	 */
	protected void showFavoriteMenu(final FavoraiteInfo favorite)
	{

		ArrayList items = new ArrayList();
		items.add(getString(R.string.favoraite_edit));
		items.add(getString(R.string.favoraite_delete));
		items.add(getString(R.string.favoraite_order));
		items.add(getString(R.string.favoraite_property));

		showListDialog(favorite.getDisplayName(), items, new FavoriteMenuItemListener(this, favorite));
	}

	void editFavorite(FavoraiteInfo favoraite)
	{
		showEditFavoriteDialog(favoraite.getDisplayName(), favoraite.getPath(), new FavoriteEditCallback(this,
				favoraite));
	}

	void showFavoriteProperty(FavoraiteInfo favoraite)
	{
		showPropertyDialog(favoraite.getPath());
	}

	/**
	 * Here the removal is committed on its own before show is called on the manager.
	 */
	protected void showPropertyDialog(String filePath)
	{
		Fragment prv = getFragmentManager().findFragmentByTag(propertyDialogTag);
		if (prv != null)
		{
			getFragmentManager().beginTransaction().remove(prv).commit();
		}
		FilePropertyDialog dialog = FilePropertyDialog.newInstance(filePath);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), propertyDialogTag);
	}

	/**
	 * remove the favoraite and refresh the favoraite list
	 */
	void removeFavorite(FavoraiteInfo favoraite)
	{
		if (favoriteStore.deleteById(favoraite.getRowId()))
		{
			Toast.makeText(
					getActivity(),
					String.format(getString(R.string.toast_favoraite_remove_success_templete),
							favoraite.getDisplayName()), Toast.LENGTH_SHORT).show();
			favoriteList.remove(favoraite);
			favoriteAdapter.remove(favoraite);
			favoriteAdapter.notifyDataSetChanged();
			if (favoriteList.isEmpty() && favoritePopup != null)
			{
				favoritePopup.dismiss();
			}
			refreshActivityPath();
		}
	}
	protected void refreshActivityPath()
	{
		Activity activity = getActivity();
		if (activity instanceof MainActivity)
		{
			String path = ((MainActivity) activity).getCurrentPath();
			((MainActivity) activity).updateFavoriteState(path);
		}
	}

	/**
	 * On YES the listener FavoriteDeleteCallback receives the favorite.
	 */
	final void confirmFavoriteDelete(FavoraiteInfo favoraite)
	{
		String title = getString(R.string.dialog_delete_confirm_title);
		String msg = String.format(getString(R.string.dialog_favoraite_delete_confirm_message_templete),
				favoraite.getDisplayName());

		showBaseDialog(title, msg, 0, new FavoriteDeleteCallback(this, favoraite), ButtonType.YES_NO.getValue());

	}
	/**
	 * Only acts while a popup list exists; redrawing the rows shows the drag handles.
	 */
	final void enableFavoriteDrag()
	{
		if (favoriteListView != null)
		{
			favoriteAdapter.setDragEnabled(true);
			favoriteAdapter.notifyDataSetChanged();
		}
	}

	private void showListDialog(String title, ArrayList items, AdapterView.OnItemClickListener itemClickListener)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prv = getFragmentManager().findFragmentByTag("list_dialog");
		if (prv != null)
		{
			ft.remove(prv);
		}
		ListDialog dialog = ListDialog.newInstance(title, items, itemClickListener);
		dialog.setTargetFragment(this, 0);
		dialog.show(ft, "list_dialog");
	}

	/**
	 * Row id 0 is passed, so any favorite whose row id is not 0 and whose name matches, ignoring
	 * case, counts as a clash.
	 */
	public boolean hasFavoriteName(String newName)
	{
		return hasOtherFavoriteNamed(newName, 0);
	}

	/**
	 * The entry with rowId is skipped, so renaming a favorite to its own current name is not a
	 * clash.
	 */
	public boolean hasOtherFavoriteNamed(String newName, long rowId)
	{
		if (favoriteList != null && !favoriteList.isEmpty())
		{
			for (FavoraiteInfo favoraite : (List<FavoraiteInfo>) favoriteList)
			{
				if (favoraite.getDisplayName().equalsIgnoreCase(newName))
				{
					// Another favorite already uses this name.
					if (rowId != favoraite.getRowId())
					{
						return true;
					}
				}
			}

		}
		return false;
	}

	/**
	 * Updates only the in-memory entry with the first matching row id; the store is not written
	 * here. Returns false when no entry matches. The two methods below work the same way.
	 */
	public boolean updateFavorite(long favoraiteId, String newPath, int newType, String newName)
	{
		if (favoriteList != null && !favoriteList.isEmpty())
		{
			for (FavoraiteInfo favorite : (List<FavoraiteInfo>) favoriteList)
			{
				if (favorite.getRowId() == favoraiteId)
				{
					favorite.setPath(newPath);
					favorite.setType(newType);
					favorite.setDisplayName(newName);
					return true;
				}
			}
		}
		return false;
	}

	public boolean updateFavoritePathAndType(long favoraiteId, String newPath, int favoraiteType)
	{
		if (favoriteList != null && !favoriteList.isEmpty())
		{
			for (FavoraiteInfo favorite : (List<FavoraiteInfo>) favoriteList)
			{
				if (favorite.getRowId() == favoraiteId)
				{
					favorite.setPath(newPath);
					favorite.setType(favoraiteType);
					return true;
				}
			}
		}
		return false;
	}

	public boolean updateFavoriteName(long favoraiteId, String newName)
	{
		if (favoriteList != null && !favoriteList.isEmpty())
		{
			for (FavoraiteInfo favorite : (List<FavoraiteInfo>) favoriteList)
			{
				if (favorite.getRowId() == favoraiteId)
				{
					favorite.setDisplayName(newName);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An empty name becomes "Unknown" and "/" becomes the system-root label. Then " (n)" is added
	 * until the name is unique. Example: with "Docs" and "Docs (2)" taken, "Docs" gives "Docs
	 * (2)", then "Docs (3)", which is free. Returns "" if the store insert returns -1.
	 */
	public String addFavorite(String path, String normalizedDefaultName)
	{
		String finalName;
		if (normalizedDefaultName.isEmpty())
		{
			normalizedDefaultName = "Unknown";
			finalName = normalizedDefaultName;
		} else if (normalizedDefaultName.equalsIgnoreCase("/"))
		{
			normalizedDefaultName = getString(R.string.explorer_pathshortcut_systemroot);
			finalName = normalizedDefaultName;
		} else
		{
			finalName = normalizedDefaultName;
		}
		int counter = 2;
		while (hasFavoriteName(finalName))
		{
			finalName = String.format("%s (%d)", normalizedDefaultName, counter);
			counter++;
		}
		if (favoriteStore.insertInfo(new FavoraiteInfo(path, finalName)) != -1)
		{
			reloadFavorites();
		} else
		{
			finalName = "";
		}
		return finalName;
	}

	/**
	 * Clears the adapter, reloads the list from the store, treats null as an empty list and
	 * repopulates the adapter.
	 */
	protected void reloadFavorites()
	{
		if (favoriteList != null && !favoriteList.isEmpty())
		{
			favoriteAdapter.clear();
		}
		favoriteList = favoriteStore.getAll();
		if (favoriteList == null)
		{
			favoriteList = new ArrayList();
		}
		if (favoriteAdapter != null)
		{
			favoriteAdapter.addAll(favoriteList);
		}
	}

	public void resetFavorites()
	{
		favoriteStore.release();
		reloadFavorites();
	}

	/**
	 * Deletes by path in the store and reloads favorites only when the delete succeeds.
	 */
	public boolean removeFavoriteByPath(String icon)
	{
		boolean result = favoriteStore.deleteByPath(icon);
		if (result)
		{
			reloadFavorites();
		}
		return result;
	}

	/**
	 * Checks the in-memory list, ignoring case. When the list is null or empty, it asks the store
	 * directly.
	 */
	public boolean hasFavoritePath(String path)
	{
		if (favoriteList != null && !favoriteList.isEmpty())
		{
			for (FavoraiteInfo favoraite : (List<FavoraiteInfo>) favoriteList)
			{
				if (favoraite.getPath().equalsIgnoreCase(path))
				{
					return true;
				}
			}
		} else
		{
			if (favoriteStore != null)
			{
				return favoriteStore.containsPath(path);
			}
		}
		return false;
	}

	// Shows the dialog which allows users to edit name and path of a favoraite.
	public void showEditFavoriteDialog(String title, String hint, InputDialogListener listener)
	{
		// The old dialog's removal is committed on its own before the new dialog is shown.
		Fragment prv = getFragmentManager().findFragmentByTag(editFavoriteDialogTag);
		if (prv != null)
		{
			getFragmentManager().beginTransaction().remove(prv).commit();
		}
		EditFavoriteDialog dialog = EditFavoriteDialog.newInstance(title, hint, listener, this);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), editFavoriteDialogTag);
	}

	/**
	 * Forwards the paths to MainActivity.openFiles; any other host activity ignores them.
	 */
	@Override
	public void onPaths(String[] paths)
	{
		Activity activity = getActivity();
		if (activity instanceof MainActivity)
		{
			((MainActivity) activity).openFiles(paths);
		}
	}
	/**
	 * A favorite whose path is gone shows the missing-favorite dialog and returns false. Otherwise
	 * it closes the popup, shows the content, notifies with the favorite's isValid as the openable
	 * flag and returns true.
	 */
	protected boolean openFavorite(FavoraiteInfo favorite)
	{
		boolean closeParent = false;
		if (favorite != null)
		{
			if (!FileUtil.fileExists(favorite.getPath()))
			{
				showFavoriteMissingDialog(favorite);
			} else
			{
				closeParent = true;
				favoritePopup.dismiss();
				((SlidingActivity) getActivity()).getSlidingMenu().showContent(true);
				notifyPathChanged(favorite.getPath(), favorite.isValid());

			}
		}
		return closeParent;
	}
	
	
	/**
	 * On YES the listener FavoriteRemoveCallback receives the favorite.
	 */
	public void showFavoriteMissingDialog(FavoraiteInfo favoraite)
	{
		String title = getString(R.string.dialog_favoraite_not_exist_title);
		String msg = getString(R.string.dialog_favoraite_not_exist_message);

		showBaseDialog(title, msg, 0, new FavoriteRemoveCallback(this, favoraite), ButtonType.YES_NO.getValue());
	}

}
