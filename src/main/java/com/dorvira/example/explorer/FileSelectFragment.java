/*
 * Retained fragment that lets the user browse folders and choose a folder, an archive or a file,
 * then passes the chosen path to a NameCallback. setSingleSelection, setSelectFileMode,
 * setCurrentPath and configure are read in onCreate, so they must be called before it. Navigation
 * from the path bar, from list taps and from mount events goes to explorerModel.getList with a
 * PathNavigationListener. updateListing redraws the list and pushes the root path into the bar's
 * NaviManager. Dialogs are added under fixed tags, so after a restore they can be found again and
 * either given listeners or dismissed.
 */
package com.dorvira.example.explorer;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.adapter.FileSelectListAdapter;
import com.pelbetor.unziptoolextrator.broadcastreceiver.MediaMountListener;
import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.MediaMountCallback;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.dorvira.example.adapter.FileListAdapter;
import com.dorvira.example.data.AppPaths;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.SortType;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.ConfirmListener;
import com.dorvira.example.dialog.EditDialogFragment;
import com.dorvira.example.dialog.InputDialogCallback;
import com.dorvira.example.dialog.MessageDialogFragment;
import com.dorvira.example.dialog.SelectMode;
import com.dorvira.example.search.FilePresenter;
import com.dorvira.example.search.ItemFilter;
import com.dorvira.example.search.NaviManager;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.example.view.DndListView;
import com.dorvira.example.view.NavigationBarView;
import com.dorvira.example.view.OnPathChangedListener;
import com.dorvira.lib.baseexplorer.b.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSelectFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, MediaMountCallback, OnPathChangedListener {
	private FileListAdapter adapter;
	/**
	 * Start folder, set by setCurrentPath or chosen in onCreate; onCreateView reads it to point
	 * the bar, so it must not be null by then.
	 */
	protected FileItem currentItem;

	protected boolean sortAscending;
	protected SharedPreferences preferences;

	protected View emptyContainer;
	protected ImageView emptyImage;
	protected TextView emptyText;
	/**
	 * Holds the listing shown by the adapter and the current path; every navigation request goes
	 * through its getList.
	 */
	protected FilePresenter explorerModel;

	protected ImageView backgroundView;
	ProgressBar progressBar;

	List items;

	DndListView listView;

	/**
	 * These tags let the restore methods find dialogs again after a recreate. The error tag is
	 * used only by showErrorAfterEdit.
	 */
	private final String baseDialogTag = "base_dialog";
	private final String newFolderDialogTag = "newfolder_dialog";
	private final String errorDialogTag = "error_dialog_after_edit_dialog";

	protected SortType sortType;
	private NavigationBarView navigationBar;
	/**
	 * The bar's presenter; updateNavigation pushes each loaded root path into it.
	 */
	private NaviManager navigationPresenter;

	private MediaMountListener mediaMountListener;

	/**
	 * May be null, in which case confirmFile, selectFolder and onCancel only pop the back stack.
	 */
	NameCallback callback;

	/**
	 * One listener shared by the new folder dialog, and attached to it again when that dialog is
	 * restored.
	 */
	private InputDialogCallback dialogListener = new RenameDialogListener(this);

	/**
	 * indicate that should we allow more selection at once
	 */
	private boolean allowMultiple;
	/**
	 * indicate that selecting only 1 item
	 */
	private boolean singleSelection;

	/**
	 * As name of parameter, this variable indicate that we will check current
	 * selecting folder is writable
	 */
	private boolean checkWritable;
	/**
	 * When set, no view filter is applied, the Select button is hidden, a tapped file is chosen
	 * directly, and no write check is made.
	 */
	private boolean selectFileMode;

	boolean showCheckbox;
	/**
	 * Outside file mode, also lists archives, and a tapped archive must be confirmed in a yes/no
	 * dialog.
	 */
	private boolean showArchives;
	private String dialogTitle;
	/**
	 * Used as a format string; confirmFile fills it with the archive's file name.
	 */
	private String dialogMessage;

	/**
	 * Name lists used to pick a name for a new folder
	 */
	private String[] birdFolderNames;
	private String[] birdFakeFolderNames;
	private String[] suggestStopFolderNames;
	private String[] stopFolderNames;
	private String newFolderLastName;
	private String newFolderPrefix;

	public FileSelectFragment() {
	}

	public void setCallback(NameCallback callback) {
		this.callback = callback;

	}

	public void showProgress(String title) {
		progressBar.setVisibility(View.VISIBLE);
	}

	protected void updateListing(Node item, boolean openSubFolder) {
		if (item != null) {
			// The view either shows the sorted list or, when the folder has no children, the
			// empty-folder notice with the selection cleared. In both cases the bar is updated and
			// the spinner hidden.
			int childCount = ((FileItem) item).countChildren(true);
			if (childCount > 0) {
				emptyContainer.setVisibility(View.GONE);
				refreshList(0);
			} else {
				emptyContainer.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.explorer_msg_folder_empty);
				emptyImage.setImageResource(R.drawable.ic_empty_folder);
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		}
		updateNavigation();
		progressBar.setVisibility(View.GONE);
	}

	protected void showErrorResource(int resourceId, String path,
										boolean isFile) {
		// The error code is mapped to a message resource first; the isFile flag is not used here.
		int errResId = ErrorCodes.getErrorMessageId(resourceId);
		String message = getActivity().getString(errResId);
		showError(message, path);
	}

	public void hideProgress(boolean dialogCanceled) {
		progressBar.setVisibility(View.GONE);
	}

	public void setCurrentPath(String currentItemPath) {
		this.currentItem = new FileItem(new File(currentItemPath));
	}

	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	public void setCheckWritable(boolean checkWritable) {
		this.checkWritable = checkWritable;
	}

	public void setShowCheckbox(boolean showCheckbox) {
		this.showCheckbox = showCheckbox;
	}

	public void setSelectFileMode(boolean selectFileMode) {
		this.selectFileMode = selectFileMode;
	}

	public void configure(boolean showArchives, String dialogTitle,
						  String dialogMessage) {
		this.showArchives = showArchives;
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the instance is retained, fields set through the setters survive a configuration
		// change.
		setRetainInstance(true);
		// Only a recreated fragment has saved state, so only then are dialogs left under the known
		// tags looked up.
		if (savedInstanceState != null) {
			onRestoreInstance(savedInstanceState);
			restoreState(savedInstanceState);
		}
		preferences = getActivity().getSharedPreferences(
				getActivity().getString(R.string.shared_preference_name),
				Context.MODE_PRIVATE);
		int sortIndex = preferences.getInt(getActivity()
				.getString(R.string.key_sort_type), SortType.NAME.ordinal());
		// A stored index at or past RESERVED's ordinal falls back to NAME, so RESERVED and
		// anything after it are never used as a sort type.
		if (sortIndex < SortType.RESERVED.ordinal()) {
			sortType = SortType.values()[sortIndex];
		} else {
			sortType = SortType.NAME;
		}
		sortAscending = preferences.getBoolean(getActivity().getString(
				R.string.key_sort_ascending), true);

		// Hidden files are shown exactly when single selection is off.
		allowMultiple = singleSelection ? false : true;
		items = new ArrayList();
		explorerModel = new FilePresenter();
		explorerModel.setShowHidden(allowMultiple);
		// File mode keeps the presenter's default filter. Otherwise only folders are listed, plus
		// archives when showArchives is set.
		if (!selectFileMode) {
			if (showArchives) {
				explorerModel.setViewFilter(ItemFilter.FOLDER_AND_ARCHIVE);
			} else
				explorerModel.setViewFilter(ItemFilter.FOLDER);
		}
		adapter = new FileSelectListAdapter(getActivity(), explorerModel);

		// Without a path from setCurrentPath, file mode resumes at the path selectFolder last
		// stored, and other modes start at internal storage. An empty stored value also falls back
		// to internal storage.
		if (currentItem == null) {
			String startPath = "";
			if (selectFileMode) {
				String key = getString(R.string.key_select_file_selected_path);
				startPath = preferences.getString(key,
						FileUtil.getInternalStoragePath());
			}
			if (startPath.isEmpty()) {
				startPath = FileUtil.getInternalStoragePath();
			}
			currentItem = new FileItem(new File(startPath));
		}

		// These name lists feed pickUniqueNameFromCandidates when createFolder proposes a name.
		birdFolderNames = getResources().getStringArray(R.array.bird_foldername);
		suggestStopFolderNames = getResources().getStringArray(
				R.array.suggest_stop_foldername);
		birdFakeFolderNames = getResources().getStringArray(
				R.array.bird_fake_foldername);
		stopFolderNames = getResources().getStringArray(
				R.array.stop_foldername);

		newFolderLastName = getString(R.string.newfolder_last_name);
		newFolderPrefix = getString(R.string.newfolder_prefix);
	}

	/**
	 * override this method to perform additional initialization before
	 * {@link #initViews(RelativeLayout)}
	 */
	protected void onRestoreInstance(Bundle savedInstance) {
	}

	protected void restoreState(Bundle savedInstance) {
		// The new folder dialog is handled first: it gets its listener back, and so may an error
		// dialog on top of it. restoreBaseDialog then looks up the base and error tags.
		restoreNewFolderDialog(savedInstance);
		restoreBaseDialog(savedInstance);
	}

	private void restoreBaseDialog(Bundle savedInstanceState) {
		MessageDialogFragment baseDialog = (MessageDialogFragment) getFragmentManager()
				.findFragmentByTag(baseDialogTag);
		// restore base dialog
		if (baseDialog != null) {
			// The listener is removed before dismissal, so no callback from this dialog reaches
			// the new instance.
			baseDialog.setListener(null);
			baseDialog.dismiss();
		}

		MessageDialogFragment errorDialog = (MessageDialogFragment) getFragmentManager()
				.findFragmentByTag(errorDialogTag);
		if (errorDialog != null) {
			errorDialog.setListener(null);
			errorDialog.dismiss();
		}
	}

	private void restoreNewFolderDialog(Bundle savedInstance) {
		final EditDialogFragment dialog = (EditDialogFragment) getFragmentManager()
				.findFragmentByTag(newFolderDialogTag);
		// restore new folder dialog
		if (dialog != null) {
			// Attaches dialogListener again so the dialog's result reaches this fragment.
			dialog.setListener(dialogListener);
			// restore sub dialog
			MessageDialogFragment errorDialog = (MessageDialogFragment) getFragmentManager()
					.findFragmentByTag(errorDialogTag);
			if (errorDialog != null) {
				// An error dialog shown above the new folder dialog gets a DialogResultListener
				// tied to that dialog.
				errorDialog.setListener(new DialogResultListener(this, dialog,
						SelectMode.SELECT_NONE));
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters the mount listener that initViews created, using the activity it was made
		// with.
		if (mediaMountListener != null)
			mediaMountListener.unregister(getActivity());
		// The background bitmap is recycled while the view still holds it.
		recycleImage(backgroundView);
		super.onDestroyView();
	}

	protected View initViews(RelativeLayout rootLayout) {
		// Passing this fragment makes the listener call onMediaMounted and onMediaUnmounted. The
		// adapter set below comes from onCreate, so onCreate must run first.
		mediaMountListener = new MediaMountListener(getActivity(), this);
		backgroundView = (ImageView) rootLayout.findViewById(R.id.backgroup);

		emptyContainer = rootLayout.findViewById(R.id.emptyContainer);
		emptyText = (TextView) rootLayout.findViewById(R.id.tvEmptyFolder);
		emptyImage = (ImageView) rootLayout.findViewById(R.id.tvEmptyImage);

		listView = (DndListView) rootLayout.findViewById(R.id.dndListView);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		((Button) rootLayout.findViewById(R.id.btn_cancel)).setOnClickListener(this);
		((Button) rootLayout.findViewById(R.id.btn_select)).setOnClickListener(this);

		String bkGround = preferences.getString(getString(R.string.key_list_background),
				getString(R.string.default_value_setting_background));
		// compareTo equal to 0 is plain string equality; a background is loaded only when the
		// setting holds the user-image value.
		if (bkGround.compareTo(getString(R.string.setting_background_user_value)) == 0) {
			// user select image as background
			loadBackground();
		}

		if (selectFileMode) {
			// In file mode a file is chosen by tapping it, so the folder Select button is hidden.
			rootLayout.findViewById(R.id.btn_select).setVisibility(View.GONE);
		}
		return rootLayout;
	}

	protected void loadBackground() {
		if (FileUtil.fileExists(AppPaths.getBackgroundDir())) {
			// The old bitmap is recycled before decoding. An Error thrown during decoding, such as
			// running out of memory, leaves no image and shows a toast instead of crashing.
			recycleImage(backgroundView);
			try {
				Bitmap bmp = BitmapFactory.decodeFile(AppPaths
						.getBackgroundDir());
				backgroundView.setImageBitmap(bmp);
			} catch (Error e) {
				backgroundView.setImageBitmap(null);
				Toast.makeText(getActivity(),
						getString(R.string.error_msg_set_background),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			backgroundView.setImageBitmap(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void recycleImage(ImageView view) {
		if (view != null) {
			final Drawable drawable = view.getDrawable();
			if (drawable != null) {
				// Only bitmap drawables are recycled. setCallback(null) detaches any drawable from
				// the view.
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmap = (BitmapDrawable) drawable;
					Bitmap bitmapToRecycle = bitmap.getBitmap();
					if (bitmapToRecycle != null) {
						bitmapToRecycle.recycle();
					}
				}
				drawable.setCallback(null);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_select_item, container, false);
		// The bar and its NaviManager must exist before initViews and before any shortcut is
		// added.
		navigationBar = (NavigationBarView) rootLayout.findViewById(R.id.navigationBarView);

		navigationPresenter = new NaviManager();
		navigationBar.setPresenter(navigationPresenter);
		navigationBar.setOnPathChangedListenter(this);
		initViews(rootLayout);

		FileItem item = currentItem;
		// currentItem comes from onCreate, so this assumes onCreate has already run.
		navigationBar.navigateTo(item.getPath(), item.isFolder());

		final String shortcutInternal = FileUtil.getInternalStoragePath();

		// Slot 0 is the home path from preferences, with internal storage as the default, followed
		// by root, internal storage and, if present, the SD card in slot 3.
		String homePath = preferences.getString(getActivity().getString(
				R.string.key_home_path), shortcutInternal);
		navigationBar.addDefaultShortCut(0, homePath);

		navigationBar.addDefaultShortCut(1, "/");

		navigationBar.addDefaultShortCut(2, FileUtil.getInternalStoragePath());
		// just add if external card accessible
		final String extSdCard = FileUtil.getExtSdCardPath();
		if (!extSdCard.isEmpty() && new File(extSdCard).exists()) {
			navigationBar.addDefaultShortCut(3,
					extSdCard);
		}

		FileUtil.init(getActivity());
		final List<String> availableUsbPaths = FileUtil.getExternalUsbPaths();
		if (availableUsbPaths != null && availableUsbPaths.size() > 0) {
			int pos = 0;
			// USB paths fill slots from 4 in list order. Example: three drives take slots 4, 5 and
			// 6.
			if (availableUsbPaths.size() == 1)
				navigationBar.addDefaultShortCut(4,
						availableUsbPaths.get(0));
			else {
				for (String externalUsb : availableUsbPaths) {
					navigationBar.addDefaultShortCut(
							pos + 4, externalUsb);
					pos++;
				}
			}
		}
		return rootLayout;
	}

	protected void updateNavigation() {
		Node currentNode = explorerModel.getRootItem();
		// Assumes the presenter root is a FileItem; its path is pushed so the bar shows the listed
		// folder.
		FileItem item = (FileItem) currentNode;
		navigationPresenter.pushPath(item.getPath(), item.isFolder());
	}

	@Override
	public void onPathChanged(String path) {

		// update current path to explorer model
		explorerModel.getList(path, new PathNavigationListener(this, path, ""));

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called to retrieve per-instance state from an fragment before being
	 * killed so that the state can be restored in
	 * {@link #onCreate(android.os.Bundle)}
	 *
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Folders are opened. A file is chosen directly in file mode, sent for confirmation when
		// archives are shown, and otherwise ignored.
		FileItem file = (FileItem) parent.getAdapter().getItem(position);
		boolean isFolder = file.isFolder();
		if (isFolder) {
			explorerModel.getList(file.getPath(), new PathNavigationListener(this, file.getPath(), ""));
		} else {
			if (selectFileMode) {
				selectFolder(file.getPath());
			} else if (showArchives) {
				confirmFile(file.getPath());
			}
		}
	}

	public void openFolder(String path, String archiveName) {
		explorerModel.expandFolder(path);
		explorerModel.getList(path, new PathNavigationListener(this, path,
				archiveName));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_cancel:

				onCancel();
				break;
			case R.id.btn_select:
				String path = "";
				// Select returns the root item's path, or an empty string when that path is null
				// or empty.
				if (!TextUtils.isEmpty(explorerModel.getRootItem().getPath()))
					path = explorerModel.getRootItem().getPath();
				selectFolder(path);
				break;
			default:
				break;
		}
	}

	public void onCancel() {
		// The picker is popped first, then the callback, if any, is told selection is done.
		getFragmentManager().popBackStack();
		if (callback != null)
			callback.onDone();
	}

	/**
	 * Confirms the file chosen in the list.
	 *
	 * @param path the selected file path to confirm.
	 */
	public void confirmFile(String path) {
		// The fragment is popped before the checks, so a failed write check shows a toast and
		// returns without reopening the picker.
		getFragmentManager().popBackStack();
		if (callback != null) {
			// Write checks run only outside file mode and with checkWritable set. A path for which
			// isWritableOnLegacyExtSd returns true also gets a toast and is rejected.
			if (!selectFileMode && checkWritable) {
				if (!FileUtil.canWriteToPath(path)) {
					Toast.makeText(getActivity(),
							getString(R.string.error_cannot_write_try),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (FileUtils
						.isWritableOnLegacyExtSd(path)) {
					Toast.makeText(getActivity(),
							getString(R.string.error_cannot_write_kitkat_try),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// if we shows archives, we just returns selecting archives, not
			// directories
			// that contains this archives
			if (showArchives) {
				// get archive file name
				String fileName = FormatUtil.getFileName(path,
						File.separatorChar, true);
				showBaseDialog(dialogTitle,
						String.format(dialogMessage, fileName), 0,
						new FileSelectConfirmCallback(this, path),
						ButtonType.YES_NO.getValue());
			} else
				callback.onNameChosen(path);
		}
	}

	/**
	 * Passes the selected path to the callback and remembers the current
	 * folder.
	 *
	 * @param path
	 *            that should be selected
	 */
	public void selectFolder(String path) {
		getFragmentManager().popBackStack();
		if (callback != null) {
			if (!selectFileMode && checkWritable) {
				if (!FileUtil.canWriteToPath(path)) {
					Toast.makeText(getActivity(),
							getString(R.string.error_cannot_write_try),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (FileUtils
						.isWritableOnLegacyExtSd(path)) {
					Toast.makeText(getActivity(),
							getString(R.string.error_cannot_write_kitkat_try),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Stores the presenter's current path, not the chosen one, under the key onCreate
			// reads in file mode, so the next file pick opens in the same folder.
			preferences
					.edit()
					.putString(
							getString(R.string.key_select_file_selected_path),
							explorerModel.getCurrentPath()).commit();
			callback.onNameChosen(path);
		}
	}

	private void showBaseDialog(String title, String message, int iconId,
								ConfirmListener listener, int buttonMask) {
		// Any dialog under the base tag is removed in the same transaction, so this method leaves
		// one base dialog.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		Fragment baseDialog = getFragmentManager()
				.findFragmentByTag(baseDialogTag);
		if (baseDialog != null)
			transaction.remove(baseDialog);

		MessageDialogFragment dialog = MessageDialogFragment.newInstance(title,
				message, iconId, listener, buttonMask);
		dialog.setTargetFragment(this, 0);
		// commitAllowingStateLoss lets this run after state was saved, and
		// executePendingTransactions attaches the dialog before returning.
		transaction.add(dialog, baseDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	public void refreshList(int position) {
		// Sorts with the saved sort type and direction, clears the selection, redraws, then jumps
		// to position.
		explorerModel.sortBy(sortType, sortAscending);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		listView.setSelection(position);
	}

	public void createFolder() {
		// Checks write access to the current folder before a name is proposed; a folder that
		// cannot be written only gets a toast.
		if (!FileUtil.canWriteToPath(explorerModel.getCurrentPath())) {
			Toast.makeText(getActivity(), R.string.error_cannot_write_folder,
					Toast.LENGTH_SHORT).show();
		} else {
			String newFolderName = explorerModel.pickUniqueNameFromCandidates(
					birdFolderNames, suggestStopFolderNames,
					birdFakeFolderNames, stopFolderNames, newFolderLastName,
					newFolderPrefix);
			showNewFolderDialog(newFolderName);
		}
	}

	private void showNewFolderDialog(String name) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		Fragment newFolderDialog = getFragmentManager().findFragmentByTag(
				newFolderDialogTag);
		if (newFolderDialog != null)
			transaction.remove(newFolderDialog);

		// The proposed name is offered fully selected, and the result goes to the shared
		// dialogListener.
		EditDialogFragment dialog = EditDialogFragment.newInstance(
				getActivity().getString(R.string.dialog_newfolder_title),
				getActivity().getString(R.string.dialog_newfolder_message), 0,
				dialogListener, name, SelectMode.SELECT_ALL.getValue(), true);
		dialog.setTargetFragment(this, 0);
		transaction.add(dialog, newFolderDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	final void showErrorAfterEdit(String title, String message, int iconId,
								  ConfirmListener listener, int buttonMask) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		// Uses the error tag so restoreNewFolderDialog can find this dialog over the new folder
		// dialog.
		Fragment errorDialog = getFragmentManager().findFragmentByTag(
				errorDialogTag);
		if (errorDialog != null)
			transaction.remove(errorDialog);

		MessageDialogFragment dialog = MessageDialogFragment.newInstance(title,
				message, iconId, listener, buttonMask);
		dialog.setTargetFragment(this, 0);
		transaction.add(dialog, errorDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	/***
	 * Creates a folder with the given name in the current folder.
	 *
	 * @param name
	 */
	protected void addFolder(final String name) {
		// The new folder goes under the presenter's current path, and FileItemLoadListener
		// receives the result of createFolder.
		final String path = FormatUtil.appendSeparator(
				explorerModel.getCurrentPath(), File.separatorChar)
				+ name;
		int cancelMessageResId = R.string.toast_cancel_add_folder;
		FileItemLoadListener resultListener = new FileItemLoadListener(this,
				cancelMessageResId);
		explorerModel.createFolder(path, resultListener);
	}

	protected void showError(String message, String path) {
		Context context = getActivity();
		// An empty message is replaced by a generic unknown-error text; the OK dialog's listener
		// is a NameEntryCallback holding the path.
		String error = message.isEmpty() ? context
				.getString(R.string.dialog_unknown_error_message) : message;
		showBaseDialog(context.getString(R.string.dialog_error_title), error,
				0, new NameEntryCallback(this, path), ButtonType.OK.getValue());
	}

	public void scrollToItem(String name) {
		// A found child is scrolled to 100 ms later through ScrollToPositionRunnable; -1 means no
		// match and the list jumps to the top.
		int childIndex = explorerModel.indexOfName(name, false);
		if (childIndex != -1)
			listView.postDelayed(new ScrollToPositionRunnable(this,
					childIndex), 100);
		else
			listView.setSelection(0);
	}

	public List getItems() {
		return items;
	}

	@Override
	public void onMediaMounted(String path) {
		FileUtil.init(getActivity());
		if (path != null && !path.isEmpty()) {
			final String extSdCard = FileUtil.getExternalSdCardPath();
			final List<String> availableUsbPaths = FileUtil
					.getExternalUsbPaths();
			// for SD card
			if (extSdCard.equalsIgnoreCase(path)) {
				navigationBar.addDefaultShortCut(3, path);
			} else if (availableUsbPaths != null && availableUsbPaths.size() > 0) {
				// for usb drive
				int pos = 0;
				if (availableUsbPaths.size() == 1) {
					navigationBar.addDefaultShortCut(4, availableUsbPaths.get(0));
				} else {
					for (String externalUsb : availableUsbPaths) {
						navigationBar.addDefaultShortCut(pos + 4, externalUsb);
						pos++;
					}
				}
			}

			// update file manager to know currentPath changed
			explorerModel.expandPath(path);

			// open mounted path
			if (!explorerModel.hasRunningTask() && path.compareToIgnoreCase(explorerModel.getCurrentPath()) == 0)
				openFolder(path, "");
		}
	}

	@Override
	public void onMediaUnmounted(String path) {
		final String extSdCard = FileUtil.getExternalSdCardPath();
		final List<String> availableUsbPaths = FileUtil.getExternalUsbPaths();
		// The SD path and USB list are taken before FileUtil.init is called again.
		FileUtil.init(getActivity());
		if (path != null && !path.isEmpty()) {
			if (extSdCard.equalsIgnoreCase(path)) {
				navigationBar.removeShortCut(3);
			} else if (availableUsbPaths.contains(path)) {
				// A drive's slot is its list index plus 4. Example: the USB path at index 2 is
				// removed from slot 6.
				int index = availableUsbPaths.indexOf(path);
				navigationBar.removeShortCut(index
						+ 4);
			}

			// update file manager to know currentPath changed
			explorerModel.expandPath(path);

			// reopen the path if it is the current one
			if (!explorerModel.hasRunningTask() && path.compareToIgnoreCase(explorerModel.getCurrentPath()) == 0)
				openFolder(path, "");
		}
	}

}
