/*
 * Extends the base explorer fragment so archives can be browsed like folders and their entries
 * extracted, added to, renamed, deleted, searched and shared. It also runs a reduced add-file mode
 * in which the user only checks files and confirms. Navigation goes through loadPath, onItemClick
 * and onBackPressed. Each decides whether a path belongs to an archive, then either calls
 * openArchive on the ArchivePresenter with a DecompressTaskListener or falls back to the base
 * class. Long operations start on filePresenter, keep the returned id in taskId and report back
 * through listener objects that call into this fragment again. Shared lists such as
 * targetFileInfos, extractPaths and compressFiles are filled by one method, read by a later dialog
 * callback, and cleared before the next fill.
 */
package com.pelbetor.unziptoolextrator.actions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.AlzipImageViewerActivity;
import com.pelbetor.unziptoolextrator.EasterEggActivity;
import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.MediaChooserActivity;
import com.pelbetor.unziptoolextrator.ProposeEasterEggActivity;
import com.pelbetor.unziptoolextrator.adapter.ArchiveListAdapter;
import com.pelbetor.unziptoolextrator.compressdialog.AddFileDialog;
import com.pelbetor.unziptoolextrator.compressdialog.CompressCallback;
import com.pelbetor.unziptoolextrator.compressdialog.CompressDialog;
import com.pelbetor.unziptoolextrator.compressdialog.DecompressCallback;
import com.pelbetor.unziptoolextrator.compressdialog.DecompressDialog;
import com.pelbetor.unziptoolextrator.compressdialog.ErrorListDialog;
import com.pelbetor.unziptoolextrator.compressdialog.ErrorListListener;
import com.pelbetor.unziptoolextrator.compressdialog.PasswordDialogFragment;
import com.pelbetor.unziptoolextrator.compressdialog.PasswordDialogListener;
import com.pelbetor.unziptoolextrator.core.ArchiveType;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.data.BackStack;
import com.pelbetor.unziptoolextrator.file.DocumentFileOps;
import com.pelbetor.unziptoolextrator.file.EncodingNames;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.image.ImageFormat;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.pelbetor.unziptoolextrator.presenter.ArchivePresenter;
import com.pelbetor.unziptoolextrator.presenter.SearchUriTask;
import com.pelbetor.unziptoolextrator.setting.FragmentPreferences;
import com.dorvira.example.adapter.FileListAdapter;
import com.dorvira.example.adapter.TextIconAdapter;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.FileOperation;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.example.dialog.ProgressDialogFragment;
import com.dorvira.example.explorer.ExplorerFragment2;
import com.dorvira.example.explorer.PathActionCallback;
import com.dorvira.example.explorer.QueryOptionListener;
import com.dorvira.example.menubar.MenuItem2;
import com.dorvira.example.menubar.MenuItemImpl;
import com.dorvira.example.menubar.MenuWidget;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.example.view.EncodingRadioGroup;
import com.dorvira.example.view.SortRadioView;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.c.BundleCallback;

import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the callback of the compress and decompress dialogs and as the receiver of chosen
 * paths; restoreDialogs hands this instance back to those dialogs after recreation.
 */
@SuppressLint("DefaultLocale")
public class AlzipExplorerFragment extends ExplorerFragment2 implements CompressCallback,
		DecompressCallback, PathsCallback, PathSelectListener {

	/**
	 * Uri given to handleIncomingUri and kept until reloadCurrentPath consumes it; clearPendingUri
	 * sets it back to null.
	 */
	private Uri pendingUri;
	/**
	 * MIME type delivered with the pending Uri. handleUri uses it to pick an extension when the
	 * Uri offers no file name, and openAssociatedFile passes it on to FileOpenHandler.
	 */
	private String pendingMimeType;
	/**
	 * Elapsed-realtime milliseconds of the last accepted Uri. registerPendingUri uses it with
	 * pendingUriString to drop the same Uri if it arrives again within 5000 ms; it is zero until a
	 * first Uri is accepted.
	 */
	private long pendingUriTime;
	private String pendingUriString;
	/**
	 * Query strings from a resource array; showNoSearchResult compares a query with each one,
	 * case-sensitively, and starts a separate activity on the first exact match.
	 */
	private String[] easterEggTexts;
	private String easterEggProposeText;
	
	/**
	 * Set by startPasteMode when the first checked item is an archive entry. startPaste then
	 * extracts instead of copying, and onPasteModeChanged disables paste while such entries would
	 * go into an archive.
	 */
	protected boolean compressedItemsSelected;
	/**
	 * Set together with compressedItemsSelected, but only in search mode; startPaste then also
	 * collects entry names for the extract call.
	 */
	protected boolean moveSelected;
	/**
	 * Whether the archive menus are installed. setCompressedMenu compares against it so menus are
	 * rebuilt only on a change, and it is kept across recreation in the saved state.
	 */
	private boolean compressedMenuType;

	/**
	 * Select mode asked for by the fragment arguments in add-file mode. The first onItemsLoaded,
	 * onLoadFinished or showPathError clears it and suppresses that one option-menu update.
	 */
	private boolean selectedMode;
	/**
	 * Folder listed when add-file mode starts with no current path; onCreate replaces a missing or
	 * empty argument with internal storage.
	 */
	private String selectedModePath;
	/**
	 * In add-file mode the menus stay hidden, taps toggle check marks, and the paste container
	 * becomes an Add and Cancel pair.
	 */
	boolean addFileMode;
	/**
	 * When true, onAddFileResult refreshes the list once and clears the flag.
	 */
	boolean pendingRefresh;
	/**
	 * While true, onItemClick ignores every tap.
	 */
	boolean clickLocked;
	boolean keepSelection;
	/**
	 * Items to compress or share, filled by compressSelected or handleDrop and read by
	 * compressToArchive and getCompressName. It is saved in the instance state as a parcelable
	 * list, so after a restore it can be null.
	 */
	ArrayList compressFiles;
	/**
	 * Archive sources for the next extract. decompressSelected, decompressPath and startPaste
	 * clear and refill it together with extractPaths and extractFileNames, and
	 * onDecompressConfirmed later passes all three to extract, so no other fill may run between
	 * opening the dialog and confirming it.
	 */
	private ArrayList targetFileInfos;
	private ArrayList extractPaths;
	private ArrayList extractFileNames;
	/**
	 * Kind code given to ExtractTaskHandler when the decompress dialog is confirmed; set by the
	 * same methods that fill targetFileInfos.
	 */
	private int operationType;
	private TextIconAdapter encodingAdapter;
	/**
	 * View mode restored when a search ends; enterSearchMode stores the current one here before it
	 * forces DETAIL.
	 */
	private ViewMode savedViewMode;
	/**
	 * currentPassword and overwriteAll go into every openArchive call in this class;
	 * resetSelection returns them and currentPath to empty defaults.
	 */
	String currentPath;
	String currentPassword;
	int pendingSortOption = 0;
	boolean overwriteAll = false;
	
	/**
	 * Called at the end of onCreate, when onItemClick opens a non-archive item through the base
	 * class, and when a clicked archive path is unrelated to currentPath.
	 */
	public void resetSelection()
	{
		currentPath = "";
		currentPassword = "";
		pendingSortOption = 0;
		overwriteAll = false;
	}
	
	/**
	 * The listeners are created once per instance. The add-file view and the add-file dialog reuse
	 * them, and restoreDialogs attaches mediaItemClickListener to a recreated add-file dialog.
	 */
	private View.OnClickListener confirmClickListener = new SelectionConfirmListener(this);

	private View.OnClickListener finishClickListener = new FinishActivityClickListener(this);
	private AdapterView.OnItemClickListener mediaItemClickListener = new MediaChooserItemClickListener(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 carries paths chosen for adding to the open archive, and request code 70
		// returns from the add-file flow; other codes only reach the base class.
		switch (requestCode) {
		case 0:
			onSelectedPathsResult(data, resultCode);
			break;

		case 70:
			onAddFileResult(data, resultCode);
			break;
		}
	}

	/**
	 * Refreshes at most once for each time the flag is set, whatever resultCode is.
	 */
	protected void onAddFileResult(Intent data, int resultCode) {
		if (pendingRefresh) {
			pendingRefresh = false;
			refreshList(1);
		}
	}
	
	/**
	 * A non-OK result only redraws the list. On OK, each path in result_items_path becomes a
	 * FileItem and the total size of those paths is requested; AddFileSizeCheckTask continues with
	 * the archive folder being shown and the archive file that owns it. A missing or empty array
	 * does nothing.
	 */
	protected void onSelectedPathsResult(Intent data, int resultCode) {
		if (resultCode != Activity.RESULT_OK) {
			adapter.notifyDataSetChanged();
			return;
		}
		
		Bundle resultExtras = data.getExtras();
		if (resultExtras != null) {
			String[] itemPaths = resultExtras.getStringArray("result_items_path");
			if (itemPaths == null || itemPaths.length == 0) {
				return;
			}
			ArrayList paths = new ArrayList(itemPaths.length);
			List selectedFiles = new ArrayList(itemPaths.length);
			for (String strPath : itemPaths) {
				
				File f = new File(strPath);
				selectedFiles.add(new FileItem(f));
				paths.add(f.getPath());
			}
			// The root is the folder shown inside the archive, and getArchivePath gives the
			// archive file that will receive the new files.
			FileInfo parent = (FileInfo) filePresenter.getRootItem();
			FileItem target = filePresenter.getItemByPath(parent.getArchivePath());

			taskId = filePresenter.getFolderSize(paths, new AddFileSizeCheckTask(this, progressBar, target, selectedFiles, parent));
		}
	}

	@Override
	protected Class getImageViewerClass() {
		return AlzipImageViewerActivity.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The filePresenter and its selection listener are set up before super.onCreate, so they
		// already exist while the base class creates itself.
		filePresenter = new SearchUriTask();
		filePresenter.setCallback(new ArchiveSelectionListener(this));

		super.onCreate(savedInstanceState);
		// mode_file_add switches on add-file mode, and only then are is_selected_mode and
		// selected_mode_path read.
		Bundle localBundle = getArguments();
        if (localBundle != null) {
    		addFileMode = localBundle.getBoolean("mode_file_add");
    		if (addFileMode) {
    			selectedMode = localBundle.getBoolean("is_selected_mode");
    			selectedModePath = localBundle.getString("selected_mode_path",
    					FileUtil.getInternalStoragePath());
    			if (selectedModePath.isEmpty()) {
    				selectedModePath = FileUtil.getInternalStoragePath();
    			}
    		}
        }
        // After recreation selectMode keeps its restored value; only a first creation copies the
        // requested mode.
        if (savedInstanceState == null) {
        	selectMode = selectedMode;
        }
                
        // Encoding list for the zip encoding popup, filled from the same resource array that
        // showEncodingPopup reads.
        encodingAdapter = new TextIconAdapter(getActivity(), com.pelbetor.unziptoolextrator.R.layout.popup_list_item,
				com.pelbetor.unziptoolextrator.R.id.tvPopupText);
        String[] encodingItems = this.getResources().getStringArray(com.pelbetor.unziptoolextrator.R.array.archive_encoding_zip);
        encodingAdapter.addAllItems(null, encodingItems);

        setAdapter(new ArchiveListAdapter(this.getActivity(), filePresenter));
        compressFiles = new ArrayList();
        targetFileInfos = new ArrayList();
        extractPaths = new ArrayList();
        extractFileNames = new ArrayList();
        easterEggTexts = getResources().getStringArray(com.pelbetor.unziptoolextrator.R.array.ester_egg_text);
        easterEggProposeText = getString(com.pelbetor.unziptoolextrator.R.string.ester_egg_propose_text);
        // savedViewMode starts equal to the current mode, so clearSearchState has a value to
        // restore even before any search has run.
        savedViewMode = viewMode;
        resetSelection();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The add-file layout changes views that the base class creates, so it is applied after
		// the activity exists, and the detail view is forced.
		if (addFileMode) {
			setupAddFileView();
			setViewMode(ViewMode.DETAIL);
		}
	}

	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterview, View view, int rowPos, long id) {
		// While a search runs, long clicks return false without reaching the base class, so no
		// selection starts on a partial result.
		if (filePresenter != null && filePresenter.isSearching()) {
			return false;
		}
		return super.onItemLongClick(adapterview, view, rowPos, id);
	}
	
	/**
	 * With nothing checked the status bar shows the empty-selection string; otherwise
	 * showSelectionStatus formats the two counts.
	 */
	protected void updateSelectedCount(int directories, int files) {
		if (directories == 0 && files == 0) {
			statusBarText.setText(getString(com.pelbetor.unziptoolextrator.R.string.explorer_msg_file_selected_empty));
		} else {
			showSelectionStatus(directories, files);
		}
	}

	/**
	 * Hides the three menu bars and their parent, shows the paste container, and turns its paste
	 * button into Add, enabled only while at least one item is checked. Files are the checked
	 * total minus the checked folders: 5 checked with 2 folders gives 3 files. Cancel finishes the
	 * host through finishClickListener.
	 */
	private void setupAddFileView() {
		getDefaultMenu().setVisibility(View.GONE);
		getSelectedMenu().setVisibility(View.GONE);
		getPasteMenu().setVisibility(View.GONE);
		
		getPasteContainer().setVisibility(View.VISIBLE);
		((View) getDefaultMenu().getParent()).setVisibility(View.GONE);

		int dirs = 0, files = 0, totals = 0;
		if (adapter != null) {
			dirs = adapter.getSelectedFolderCount();
			totals = adapter.getSelectedCount();
			files = totals - dirs;
		}
		updateSelectedCount(dirs, files);
		
		Button btn = getPasteButton();
		btn.setText(com.pelbetor.unziptoolextrator.R.string.add);
		btn.setEnabled(totals > 0);
		btn.setOnClickListener(confirmClickListener);
		
		getCancelButton().setOnClickListener(finishClickListener);
	}
	
	@Override
	protected Intent createPickerIntent() {
		// The picker intent opens FragmentPreferences.
		return new Intent(getActivity(), FragmentPreferences.class);
	}
	
	/**
	 * In add-file mode only the counts and the Add button change. Otherwise the base menu is
	 * updated first, and then add-file, rename and delete are disabled while the shown folder
	 * belongs to an archive that is not editable.
	 */
	@Override
	protected void updateSelectionMenu() {
		int dirs = adapter.getSelectedFolderCount();
		int totals = adapter.getSelectedCount();
		int files = totals - dirs;
		
		if (addFileMode) {
			updateSelectedCount(dirs, files);
			getPasteButton().setEnabled(totals > 0);
		} else {
			updateSelectionStatus(dirs, files);
			super.updateSelectionMenu();
			if (filePresenter != null) {
				Node cur = filePresenter.getRootItem();
				if (cur != null  && cur instanceof FileInfo && !((FileInfo)cur).isEditable()) {
					getDefaultMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_addfile, false);
					getSelectedMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_rename, false);
					getSelectedMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_delete, false);
				} else {
					getDefaultMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_addfile, true);
					getDefaultMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_rename, true);
					getDefaultMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_delete, true);
				}
			}
		}
	}

	/**
	 * After the base update, paste is disabled in search mode, inside a non-editable archive, and
	 * when archive entries are about to be pasted while the shown folder is an archive or lies
	 * inside one.
	 */
	@Override
	protected void onPasteModeChanged() {
		super.onPasteModeChanged();
        if (filePresenter != null) {
        	Node cur = filePresenter.getRootItem();
        	if (searchMode || (cur != null && cur instanceof FileInfo && !((FileInfo)cur).isEditable()) 
            		|| (compressedItemsSelected && (((FileItem)cur).isArchive() || ((FileItem)cur).isInArchive())))
        	{
            	 getPasteMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_paste, false);
            } else {
            	 getPasteMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_paste, true);
            }
        }
	}

	/**
	 * Releases the archive the presenter holds before reopening the same path with the new
	 * encoding, keeping the item's folder flag for the listener.
	 */
	protected void reopenWithEncoding(String path, String encoding) {
		ArchivePresenter presenter = (ArchivePresenter) filePresenter;
		FileInfo info = (FileInfo) presenter.getItemByPath(path);
		presenter.release();
		taskId = presenter.openArchive(path, new DecompressTaskListener(this, path, info.isFolder()), encoding,
				overwriteAll, currentPassword);
	}

	protected void openPath(String path, boolean startFile) {
		loadPath(path, startFile, "");
	}
	
	/**
	 * Decides whether path must go through the archive presenter. It does when the known item is
	 * an archive or inside one and is not an app package, when path is not a directory but has an
	 * archive extension, or when path is not a directory and getExistingParent returns a non-empty
	 * path that is not a directory either, which marks it a folder. Anything else goes to the base
	 * class.
	 */
	@Override
	protected void loadPath(String path, boolean startFile, String entryName,
			int start, int remaining) {
		
		clearSearchState();
		ArchivePresenter presenter = (ArchivePresenter) filePresenter;
		FileItem item = presenter.getItemByPath(path);
		boolean canExtract = false;
		boolean isFolder = false;
		if (item != null && (item.isArchive() || item.isInArchive())) {
			if (item instanceof FileInfo && !((FileInfo) item).isAppPackage()) {
				canExtract = true;
				isFolder = false;
			}
		} else if (!FileUtil.isDirectory2(path) && FormatUtil.isArchiveFile(path)) {
			canExtract = true;
			isFolder = false;
		} else if (!FileUtil.isDirectory2(path)) {
			String archivePath = FormatUtil.getExistingParent(path);
			if (!archivePath.isEmpty() && !FileUtil.isDirectory2(archivePath)) {
				canExtract = true;
				isFolder = true;
			}
		}

		if (canExtract) {
			if (isSelectMode()) {
				getAdapter().clearSelection();
			}

			if (startFile) {
				setSelectMode(false);
			}

			// A known item supplies the encoding tag and the folder flag; for an unknown path the
			// default encoding is used with the flag decided above.
			String encodeName = ExplorerArchive.defaultEncoding();
			if (item != null) {
				encodeName = ((FileInfo) item).getTag();
				isFolder = ((FileInfo) item).isFolder();
			}

			// With an entry name the listener opens without a list position; with an empty name it
			// gets start and remaining so the list position is restored.
			if (!entryName.isEmpty()) {
				taskId = presenter.openArchive(path, new DecompressTaskListener(this, path, isFolder),
						encodeName, overwriteAll, currentPassword);
			} else {
				taskId = presenter.openArchive(path, new DecompressTaskListener(this, path, isFolder,
								start, remaining), encodeName, overwriteAll, currentPassword);
			}
		} else {
			super.loadPath(path, startFile, entryName, start, remaining);
		}
	}

	/**
	 * Same decision as the other loadPath. A supplied handler replaces the DecompressTaskListener;
	 * openAssociatedFile uses this to act on a file once its folder has loaded.
	 */
	@Override
	protected void loadPath(String path, boolean startFile, ActionHandler handler) {
		clearSearchState();
		ArchivePresenter presenter = (ArchivePresenter) filePresenter;
		FileItem item = presenter.getItemByPath(path);
		boolean canExtract = false;
		boolean isFolder = false;
		if (item != null && (item.isArchive() || item.isInArchive())) {
			if (item instanceof FileInfo && !((FileInfo) item).isAppPackage()) {
				canExtract = true;
				isFolder = false;
			}
		} else if (!FileUtil.isDirectory2(path) && FormatUtil.isArchiveFile(path)) {
			canExtract = true;
			isFolder = false;
		} else if (!FileUtil.isDirectory2(path)) {
			String archivePath = FormatUtil.getExistingParent(path);
			if (!archivePath.isEmpty() && !FileUtil.isDirectory2(archivePath)) {
				canExtract = true;
				isFolder = true;
			}
		}

		if (canExtract) {
			if (isSelectMode()) {
				getAdapter().clearSelection();
			}

			if (startFile) {
				setSelectMode(false);
			}

			String encodeName = ExplorerArchive.defaultEncoding();
			if (item != null) {
				encodeName = ((FileInfo) item).getTag();
				isFolder = ((FileInfo) item).isFolder();
			}
			if (handler == null) {
				taskId = presenter.openArchive(path, new DecompressTaskListener(this, path, isFolder),
						encodeName, overwriteAll, currentPassword);
			} else {
				taskId = presenter.openArchive(path, handler, encodeName, overwriteAll, currentPassword);
			}
		} else {
			super.loadPath(path, startFile, handler);
		}
	}

	public void openFileEntry(String path, boolean startImageViewer) {
		// Opens path through openPath with startFile false.
		openPath(path, false);
	}

	/**
	 * Order of dispatch: nothing while clickLocked; add-file handling; base handling for
	 * non-parent rows in select mode; archive entries open, extract or navigate; any other item
	 * goes to the base class, which also leaves the archive menu and resets the selection state.
	 */
	@Override
	public void onItemClick(AdapterView adapterview, View v, int pos, long id)
	{
		if(clickLocked) return;
		FileItem item = (FileItem)adapterview.getAdapter().getItem(pos);
		if(item == null) return;
		
		// A selectable list toggles the tapped row, except the parent row, whose path is listed. A
		// non-selectable list only enters folders.
		if(addFileMode) {
			if(adapter.isSelectable()) {
				FileItem fitem = (FileItem)adapterview.getAdapter().getItem(pos);
	            if (fitem.isUpperFolder()) {
	            	PathActionCallback callback = new PathActionCallback(this, fitem.getPath());
	        		filePresenter.getList(fitem.getPath(), callback);
				}
	            else {
	            	adapter.toggleCheck(v);
	            }
			}
        	else {
        		if(item.isFolder())
        		{
        			PathActionCallback callback = new PathActionCallback(this, item.getPath());
        			filePresenter.getList(item.getPath(), callback);				
        		}        		
        	}			
		}
		else if (isSelectMode() && !item.isUpperFolder()) {
			super.onItemClick(adapterview, v, pos, id);
		} else if (item instanceof FileInfo) {
			FileInfo fileinfo = (FileInfo) item;
			ArchivePresenter presenter = (ArchivePresenter) filePresenter;
			String ext = fileinfo.getExtension().toLowerCase(Locale.ENGLISH);
			
			// An app package counts as an archive but is opened by the base class.
			if (fileinfo.isArchive() && fileinfo.isAppPackage()) {
				super.onItemClick(adapterview, v, pos, id);
			} else if (!fileinfo.isArchive() && !fileinfo.isFolder()) {
				if (fileinfo.isInArchive() && FormatUtil.isArchiveFile(fileinfo.getName())
						&& !fileinfo.isAppPackage()) {
					// archive stored inside the opened archive
					decompressPath(fileinfo.getPath());
				} else if (ImageFormat.SUPPORTED_FORMATS.contains(ext)) {
					// Images open with the current archive password. Any other file entry goes to
					// addFilesToArchive, which extracts it into a temporary folder.
					openImage(fileinfo, currentPassword);
				} else {
					addFilesToArchive(fileinfo);
				}
			} else {
				clearSearchState();
				String path = fileinfo.getPath();
				if (!path.contains(currentPath) && !currentPath.contains(path)) {
					resetSelection();
				}
				// For the parent row, the top back-stack entry restores its list position only if
				// it was recorded for the folder shown now and in the same view mode; otherwise
				// the parent opens at the top.
				if (fileinfo.isUpperFolder()) {
					String rootPath = filePresenter.getCurrentPath();
					BackStack.BackStackInfo bs = backStack.peek();
					if (bs != null && bs.path.compareTo(rootPath) == 0
							&& bs.viewMode == viewMode.ordinal()) {
						taskId = presenter.openArchive(path, new DecompressTaskListener(this, path, !fileinfo.isArchive(),
										bs.position, bs.offset), fileinfo.getTag(), overwriteAll,
								currentPassword);
					} else {
						taskId = presenter.openArchive(path, new DecompressTaskListener(this, path,
								!fileinfo.isArchive()), fileinfo.getTag(), overwriteAll,
								currentPassword);
					}
				} else {
					// Entering a folder records the current position first, so going back can
					// restore it.
					rememberBackStack(path);
					taskId = presenter.openArchive(path, new DecompressTaskListener(this, path,
							!fileinfo.isArchive()), fileinfo.getTag(), overwriteAll, currentPassword);
				}
			}
		} else {
			super.onItemClick(adapterview, v, pos, id);
			setCompressedMenu(false);
			resetSelection();
		}
	}

	/**
	 * Extracts one entry into a new temporary folder. The index, indent and node lists each hold
	 * one element; the indent is the count countPathSegments gives for the parent of the entry's
	 * path inside the archive. Handler kind 3, the entry's encoding tag and the current password
	 * go to extract.
	 */
	protected void addFilesToArchive(FileInfo fileInfo) {
		ArrayList fileIndexes = new ArrayList(1);
		fileIndexes.add(Integer.valueOf(fileInfo.getIndex()));
		ArrayList fileIndents = new ArrayList(1);
		fileIndents.add(Integer.valueOf(FormatUtil.countPathSegments(FormatUtil.getParentPath(fileInfo.getRelativePath(),
				File.separatorChar))));
		ArrayList plChildren = new ArrayList(1);
		plChildren.add(fileInfo);
		ArrayList outPaths = new ArrayList();
		outPaths.add(FileUtil.createTempDir());
        ExtractTaskHandler h1 = new ExtractTaskHandler(this, 3);
		taskId = ((ArchivePresenter) filePresenter).extract(plChildren, outPaths, h1, itemActionListener,
				fileIndexes, fileIndents, fileInfo.getTag(), currentPassword);
	}

	/**
	 * In add-file mode the menus are hidden again after the base class shows them, a
	 * MediaChooserActivity host is told the new mode, and true is returned whatever the base class
	 * returned.
	 */
	@Override
	public boolean setSelectMode(boolean menuVisible) {
		boolean applied = super.setSelectMode(menuVisible);

		if (addFileMode) {
			getDefaultMenu().setVisibility(View.GONE);
			getSelectedMenu().setVisibility(View.GONE);
			getPasteMenu().setVisibility(View.GONE);
			Activity activity = getActivity();
			if (activity instanceof MediaChooserActivity) {
				((MediaChooserActivity) activity).setSelectMode(selectMode);
			}
			applied = true;
		}

		return applied;
	}

	@Override
	protected boolean cancelPendingMode() {
		boolean result = super.cancelPendingMode();
		if (!result) {
			if (filePresenter.isSearching()) {
				filePresenter.cancelTask(taskId);

				Toast.makeText(
	                     getActivity(),
	                     getString(com.pelbetor.unziptoolextrator.R.string.canceling),
	                     Toast.LENGTH_SHORT).show();
				result = true;
			} else if (filePresenter.hasRunningTask()) {
				result = true;
				filePresenter.cancelTask(taskId);
			}
		}
		return result;
	}

	@Override
	public boolean onBackPressed() {
		if (cancelPendingMode()) {
			return true;
		}
		if (addFileMode) {
			return false;
		}
		FileItem item = (FileItem) filePresenter.getRootItem();
		if (searchMode) {
			clearSearchState();
			reloadCurrentFolder(false);
			return true;
		} else if (item == null || !item.isInArchive()) {
			setCompressedMenu(false);
			return super.onBackPressed();
		}

		Node next = item.getParent();
		ArchivePresenter presenter = (ArchivePresenter) filePresenter;
		final String path = item.getPath();
		final String nextPath = next.getPath();
		final BackStack.BackStackInfo bs = backStack.peek();
		if (bs != null && bs.path.compareTo(path) == 0
				&& bs.viewMode == viewMode.ordinal()) {
			taskId = presenter.openArchive(nextPath, new DecompressTaskListener(this, nextPath,
					((FileItem) next).isFolder(), bs.position, bs.offset), ((FileInfo) next)
					.getTag(), overwriteAll, currentPassword);
		} else {
			taskId = presenter.openArchive(nextPath, new DecompressTaskListener(this, nextPath,
					((FileItem) next).isFolder()), ((FileInfo) next).getTag(), overwriteAll,
					currentPassword);
		}
		return true;
	}

	@Override
	public void onMenuItemClick(MenuItem2 menuitem) {
		Logger.log("ExplorerDebug", "AlzipExplorerFragment onItemClicked : " + menuitem.getLabel());

		// Each archive action first calls showDialog with fixed text arguments and then starts its
		// work.
		switch (menuitem.getId()) {
		default:
			super.onMenuItemClick(menuitem);
			break;

		case com.pelbetor.unziptoolextrator.R.id.menu_addfile:
			showAddFile();
			break;

		case com.pelbetor.unziptoolextrator.R.id.menu_compress:
			showDialog("File", "Choose_file", "Zip_file");
			compressSelected();
			break;

		case com.pelbetor.unziptoolextrator.R.id.menu_decompress:
			showDialog("File", "Choose_file", "Unzip_file");
			decompressSelected();
			break;
		}
	}

	@Override
    public void onPathLoading(String path, boolean bShowCommonMessage) {
		ThumbnailExtractor.getInstance().clearAll();
		emptyContainer.setVisibility(View.GONE);
		
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setToolbarEnabled(false);
			((MainActivity) activity).setDrawerEnabled(false);
		}

		setListEnabled(false);
		naviManager.pushPath(path, bShowCommonMessage);
		setMenuItemsEnabled(false);
		super.onPathLoading(path, bShowCommonMessage);
		Logger.log("AlzipExplorerFragment", "onPreGetListExecute");
	}
	
	@Override
	protected void onItemsLoaded(Node node, boolean updateOptionMenu, boolean useHandler) {
		// The one-time select mode from the arguments is used up here, and this option-menu update
		// is skipped.
		if (addFileMode && selectedMode) {
			selectedMode = false;
			updateOptionMenu = false;
		}
		
		clearSearchState();
		setMenuItemsEnabled(true);
		super.onItemsLoaded(node, updateOptionMenu, useHandler);
		Logger.log("AlzipExplorerFragment", "onGetListSuccess");
		setListEnabled(true);
		
		if (addFileMode) {
			int dirs = adapter.getSelectedFolderCount();
			int totals = adapter.getSelectedCount();
			int files = totals - dirs;
			updateSelectedCount(dirs, files);

			getDefaultMenu().setVisibility(View.GONE);
			getSelectedMenu().setVisibility(View.GONE);
		}
		
		boolean isFolder;
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setToolbarEnabled(true);
			((MainActivity) activity).setDrawerEnabled(true);
			((MainActivity) activity).setSearchEnabled(true);
			
			((MainActivity) activity).updateFavoriteState(node.getPath());
		}
		
		if (node instanceof FileItem) {
			isFolder = ((FileItem)node).isArchive() || ((FileItem)node).isInArchive();
			if (activity instanceof MainActivity) {				
				if (((MainActivity) activity).getSearchMenu().isCollapsed())
					((MainActivity) activity).setStarMenuVisibility(((FileItem)node).isInArchive() ? View.GONE : View.VISIBLE);
			}
		} else {
			isFolder = false;
		}
		
		setCompressedMenu(isFolder);

		String path = node.getPath();
		if (isFolder && (node instanceof FileInfo)) {
			path = ((FileInfo) node).getArchivePath();
		}
		naviManager.setPath(path);
    }
	
	@Override
    public void onLoadFinished(boolean updateOptionMenu, String pasteInPath, boolean isPasteInArchive) {
		if (addFileMode && selectedMode) {
			selectedMode = false;
			updateOptionMenu = false;
		}
		setListEnabled(true);
		setMenuItemsEnabled(true);
		super.onLoadFinished(updateOptionMenu, pasteInPath, isPasteInArchive);
		
		if (addFileMode) {
			int dirs = adapter.getSelectedFolderCount();
			int totals = adapter.getSelectedCount();
			int files = totals - dirs;
			updateSelectedCount(dirs, files);

			getDefaultMenu().setVisibility(View.GONE);
			getSelectedMenu().setVisibility(View.GONE);
		}
		
		// Path for the navigation bar: with no root path, the fallback path if there is one,
		// marked a folder unless it has an archive extension, or else defaultPath as a folder;
		// otherwise the root's own path and folder flag. A fallback of x.zip is pushed as a
		// non-folder.
		Node node = filePresenter.getRootItem();
		String path = defaultPath;
		boolean isFolder = false;
		if (node == null || TextUtils.isEmpty(node.getPath())) {
			if (!TextUtils.isEmpty(getFallbackPath())) {
				isFolder = true;
				path = getFallbackPath();
				if (FormatUtil.isArchiveFile(path)) {
					isFolder = false;
				}
			} else {
				isFolder = true;
			}
		} else {
			path = node.getPath();
			isFolder = ((FileItem)node).isFolder();
		}
		naviManager.pushPath(path, isFolder);
        
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setToolbarEnabled(true);
			((MainActivity) activity).setDrawerEnabled(true);
			((MainActivity) activity).setSearchEnabled(true);			
		}
    }

	@Override
	protected void showPathError(String path, String query, boolean nodeMenuMode, boolean isExternalStroage) {
		if (addFileMode && selectedMode) {
			selectedMode = false;
			nodeMenuMode = false;
		}
		setListEnabled(true);
		setMenuItemsEnabled(true);
		super.showPathError(path, query, nodeMenuMode, isExternalStroage);

		if (addFileMode) {
			int dirs = adapter.getSelectedFolderCount();
			int totals = adapter.getSelectedCount();
			int files = totals - dirs;
			updateSelectedCount(dirs, files);

			getDefaultMenu().setVisibility(View.GONE);
			getSelectedMenu().setVisibility(View.GONE);
		}

		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setToolbarEnabled(true);
			((MainActivity) activity).setDrawerEnabled(true);
			((MainActivity) activity).setSearchEnabled(true);
		}
	}

	@Override
	public boolean onDecompressConfirmed(
			DialogFragment dialog, boolean addFolder, 
			int countType, boolean queryPath, 
			String userPath, String parentPath) 
	{
		dialog.dismiss();
		ArrayList targetPaths = new ArrayList();
		if (addFolder) {
			FileInfo info;
			Iterator iterator = targetFileInfos.iterator();
			while (iterator.hasNext()) {
				info = (FileInfo) iterator.next();
				String path = filePresenter.getCurrentPath();
				if (countType == com.pelbetor.unziptoolextrator.R.id.rgDirCurrent) {
					path = FormatUtil.getParentPath(info.getPath(), File.separatorChar);
				} else if (countType == com.pelbetor.unziptoolextrator.R.id.rgDirSecondExternalPath) {
					path = FileUtils.getDownloadDirectory();
				}
				if (countType == com.pelbetor.unziptoolextrator.R.id.rgDirSelect) {
					path = userPath;
				}
				if (queryPath) {
					String fileName = info.getDisplayPath();
					if (TextUtils.isEmpty(fileName)) {
						fileName = getString(com.pelbetor.unziptoolextrator.R.string.empty_name);
					}
					path = FormatUtil.joinPath(path, fileName, File.separatorChar);
				}
				targetPaths.add(path);
			}
		} else {
			FileInfo info = (FileInfo) filePresenter.getRootItem();
			String path = info.getArchivePath();
			if (countType == com.pelbetor.unziptoolextrator.R.id.rgDirCurrent) {
				path = FormatUtil.getParentPath(info.getArchivePath(), File.separatorChar);
			} else if (countType == com.pelbetor.unziptoolextrator.R.id.rgDirSecondExternalPath) {
				path = FileUtils.getDownloadDirectory();
			}
			if (countType == com.pelbetor.unziptoolextrator.R.id.rgDirSelect) {
				path = userPath;
			}
			if (queryPath) {
				String tmpPath = FormatUtil.getFileName(info.getArchivePath(), File.separatorChar,
						false);
				if (TextUtils.isEmpty(tmpPath)) {
					tmpPath = getString(com.pelbetor.unziptoolextrator.R.string.empty_name);
				}
				path = FormatUtil.joinPath(path, tmpPath, File.separatorChar);
			}
			targetPaths.add(path);
		}
		Iterator pathIterator = targetPaths.iterator();
		while (pathIterator.hasNext()) {
			String path = (String) pathIterator.next();
			if (FileUtils.canWriteViaSaf(path)
					&& DocumentFileOps.getTreeUri(getActivity(), path) == null) {
				showWritePermissionError();
				return true;
			}
		}
		// ExtractTaskHandler keeps userPath only for the rgDirSelect choice with a non-empty path
		// and gets an empty string otherwise.
		if (countType != com.pelbetor.unziptoolextrator.R.id.rgDirSelect || TextUtils.isEmpty(userPath)) {
			userPath = "";
		}
		// For each target that has an archive path, showDialog reports its extension and formatted
		// size.
		Iterator infoIterator = targetFileInfos.iterator();
		while (infoIterator.hasNext()) {
			FileInfo info = (FileInfo) infoIterator.next();
			String path = info.getArchivePath();
			if (!TextUtils.isEmpty(path)) {
				FileItem fileItem = filePresenter.getItemByPath(path);
				if (fileItem != null) {
					showDialog("Unzip_file", 
							fileItem.getExtension(), 
							FormatUtil.formatFileSize(fileItem.getSize()));
				}
			}
		}
		// extract reads the three lists filled before the dialog opened, and the operationType
		// from that fill selects the handler kind.
		ExtractTaskHandler h1 = new ExtractTaskHandler(this, operationType,
				userPath);
		taskId = ((ArchivePresenter) filePresenter).extract(targetFileInfos, targetPaths, h1,
				itemActionListener, extractPaths, extractFileNames, parentPath, "");
		return true;
	}

	@Override
	public void onDecompressCancelled(DialogFragment dialogfragment) {
		Node node = filePresenter.getRootItem();
		if (node != null && ((FileItem) node).isSelected() && !searchMode) {
			reloadCurrentFolder(false);
		}
		dialogfragment.dismiss();
	}

	@SuppressLint("CommitTransaction")
	private void dismissDecompressDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("decompress_dialog");
		if (prev != null && prev instanceof DialogFragment) {
			ft.remove(prev);
			((DialogFragment) prev).dismiss();
		}
	}

	/**
	 * Replaces any existing decompress dialog. commitAllowingStateLoss lets this run even after
	 * state is saved, and executePendingTransactions makes the new dialog findable by tag at once.
	 */
	private void showDecompressDialog(boolean isMulti,
			int countType, String encodeName, String title, String dirName) {
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("decompress_dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		DecompressDialog decompressDialog = DecompressDialog.newInstance(this, isMulti,
				countType, encodeName, title, dirName, this);
		decompressDialog.setTargetFragment(this, 0);
		ft.add(decompressDialog, "decompress_dialog").commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	/**
	 * Prepares the extraction of one item found by path. An archive file opens the multi dialog
	 * with kind 1. An entry inside an archive switches to kind 4 and collects its own id and those
	 * of its descendants into extractPaths, but only when the owning archive resolves to a
	 * FileInfo.
	 */
	private void decompressPath(String path) {
		this.targetFileInfos.clear();
		this.extractPaths.clear();
		this.extractFileNames.clear();
		this.operationType = 1;
		FileItem fileItem = this.filePresenter.getItemByPath(path);
        if (fileItem instanceof FileInfo)
        {
        	if (fileItem.isArchive()) {
				FileInfo file = (FileInfo) fileItem;
				this.targetFileInfos.add(file);
				String dirName = file.getExtension();
				String title = FormatUtil.getParentPath(file.getPath(),
						File.separatorChar);
				showDecompressDialog(true, 1,
						ExplorerArchive.defaultEncoding(), dirName, title);
			} else {
				if (fileItem.isInArchive()) {
					this.operationType = 4;
					FileInfo file = (FileInfo) fileItem;
					FileItem childFileItem = this.filePresenter.getItemByPath(file.getArchivePath());
					if (childFileItem instanceof FileInfo) {
						FileUtils.collectItemIdsRecursive(file, this.extractPaths);
						this.targetFileInfos.add(file);
						String encodeName = file.getExtension();
						String dirName = FormatUtil.getParentPath(
										file.getArchivePath(),
										File.separatorChar);
						showDecompressDialog(false,
								1, ExplorerArchive.defaultEncoding(), encodeName, dirName);
					}
				}
			}
        }
	}

	/**
	 * Two cases. Inside an archive the checked rows become entry ids, with depths and names in
	 * search mode, and the shown archive is the only target. Otherwise each checked row is an
	 * archive extracted whole, and one type and one encoding are derived for the dialog.
	 */
	private void decompressSelected() {
		this.targetFileInfos.clear();
		this.extractPaths.clear();
		this.extractFileNames.clear();
		this.operationType = 1;
		FileItem selectedItem = this.filePresenter.getItemByPath(this.filePresenter.getCurrentPath());
        List selectedIndex = adapter.getCheckedPositions();
		if (selectedItem != null && (selectedItem.isArchive() || selectedItem.isInArchive())) {
			// The archive path of the shown folder, or the node's own path when that is empty,
			// gives the dialog its names.
			String parentPath = ((FileInfo) selectedItem).getArchivePath();
			if (parentPath == null || parentPath.isEmpty()) {
				parentPath = selectedItem.getPath();
			}
			String dirName = FormatUtil.getExtension(parentPath);
			String title = FormatUtil.getParentPath(parentPath, File.separatorChar);
			FileInfo[] children = new FileInfo[selectedIndex.size()];
			for (int i = 0; i < children.length; i++) {
				children[i] = (FileInfo) adapter.getItem((Integer) selectedIndex.get(i));
			}
			if (searchMode) {
				FileUtils.collectItemIdsWithDepths(children, this.extractPaths,
						this.extractFileNames);
			} else {
				FileUtils.collectItemIds(children, this.extractPaths);
			}
			this.targetFileInfos.add((FileInfo) selectedItem);
			showDecompressDialog(false, 1,
					((FileInfo) selectedItem).getTag(), dirName, title);
        	return;
        }
		String dirPath = "";
        String archiveType = "";
		String encodeName = ExplorerArchive.defaultEncoding();
		boolean zipSelected = false;
		// The first item sets the type to its extension, or to ZIP and locks it when the extension
		// is a stream extension other than ALZ. A later, different extension locks ZIP the same
		// way, or sets ALZ when either side is ALZ, and otherwise leaves the type. Any item whose
		// tag differs from the running encoding resets it to the default, so tags A, A, B end with
		// the default.
		for (int i = 0; i < selectedIndex.size(); i++) {
			FileInfo file = (FileInfo) this.adapter.getItem((Integer) selectedIndex.get(i));
			this.targetFileInfos.add(file);
			String currentEncodeName = file.getTag();
			if (currentEncodeName.isEmpty()) {
				currentEncodeName = ExplorerArchive.defaultEncoding();
			}
			if (!zipSelected) {
				String itemType = file.getExtension();
				if (archiveType.isEmpty()) {
					dirPath = FormatUtil.getParentPath(file.getPath(), File.separatorChar);
					encodeName = currentEncodeName;
					if (!itemType.equalsIgnoreCase(ArchiveType.ALZ.toString())
							&& ExplorerArchive.isStreamExtension(itemType)) {
						archiveType = ArchiveType.ZIP.toString();
						zipSelected = true;
					} else {
						archiveType = itemType;
					}
				} else if (!archiveType.equalsIgnoreCase(itemType)) {
					if (!itemType.equalsIgnoreCase(ArchiveType.ALZ.toString())
							&& ExplorerArchive.isStreamExtension(itemType)) {
						archiveType = ArchiveType.ZIP.toString();
						zipSelected = true;
					} else if (itemType.equalsIgnoreCase(ArchiveType.ALZ.toString())
							|| archiveType.equalsIgnoreCase(ArchiveType.ALZ.toString())) {
						archiveType = ArchiveType.ALZ.toString();
					}
				}
			}
			if (!encodeName.equalsIgnoreCase(currentEncodeName)) {
				encodeName = ExplorerArchive.defaultEncoding();
			}
		}

		// A single archive of 4 GB or more is refused. One between 2 GB and 4 GB passes only when
		// isActiveExtension accepts its extension, so 3 GB with a rejected extension shows the
		// limit error. Several archives skip these checks.
		int childSize = targetFileInfos.size();
		if (childSize == 1
				&& ((FileInfo) targetFileInfos.get(0)).getSize() >= 2L * 1024L * 1024L * 1024L) {

			String msgTitle = this.getResources().getString(
					com.pelbetor.unziptoolextrator.R.string.explorer_decompress);

			if (((FileInfo) targetFileInfos.get(0)).getSize() >= 4L * 1024L * 1024L * 1024L) {
				// 4 GB
				this.showBaseDialog(
						msgTitle,
						this.getResources().getString(
								com.pelbetor.unziptoolextrator.R.string.error_achive_file_limit64),
						0, new DismissingListener(), ButtonType.OK.getValue());
				return;
			} else if (!ExplorerArchive.isActiveExtension(((FileInfo) targetFileInfos
					.get(0)).getExtension())) {
				this.showBaseDialog(
						msgTitle,
						this.getResources().getString(
								com.pelbetor.unziptoolextrator.R.string.error_achive_file_limit),
						0, new DismissingListener(), ButtonType.OK.getValue());
				return;
			}
		}
		// The checked count is passed as the dialog's count type.
		this.showDecompressDialog(true,
				this.adapter.getSelectedCount(), encodeName,
				archiveType, dirPath);
	}

	private void dismissAddFileDialog() {
		// Finds the add-file dialog by its tag and dismisses it.
		Fragment dialogFragment = getFragmentManager().findFragmentByTag("add_file");
		if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
			((DialogFragment) dialogFragment).dismiss();
		}
	}

	/**
	 * Adding is refused when the archive of the shown folder is 2 GB or more, or when free space
	 * at its path is below its size. A legacy external card shows a write error. A SAF path needs
	 * a tree Uri, which is handed to the presenter before the dialog opens.
	 */
	private void showAddFile() {
		FileInfo ownerItem = (FileInfo) filePresenter.getRootItem();
		FileInfo fileItem = (FileInfo) filePresenter.getItemByPath(ownerItem.getArchivePath());
		if (fileItem.getSize() >= 2147483648L) { // 2 GB
			showBaseDialog(getResources().getString(
					com.pelbetor.unziptoolextrator.R.string.add_file_title),
					getResources().getString(
							com.pelbetor.unziptoolextrator.R.string.error_compress_file_limit),
					0, new DismissingListener(), ButtonType.OK.getValue());
			return;
		} else if (FileUtil.getAvailableSpace(fileItem.getPath()) < fileItem.getSize()) {
			showBaseDialog(getResources().getString(
					com.pelbetor.unziptoolextrator.R.string.add_file_title),
					getResources().getString(
							com.pelbetor.unziptoolextrator.R.string.error_disk_full),
					0, new DismissingListener(), ButtonType.OK.getValue());
			return;
		}
		String path = filePresenter.getCurrentPath();
		if (FileUtils.isWritableOnLegacyExtSd(path)) {
			showSdCardWriteError(getString(com.pelbetor.unziptoolextrator.R.string.add_file_title));
		} else {
			if (FileUtils.canWriteViaSaf(path)) {
				Uri uri = DocumentFileOps.getTreeUri(getActivity(), path);
				if (uri == null) {
					showWritePermissionError();
					return;
				}
				if (filePresenter instanceof SearchUriTask) {
					SearchUriTask uriTask = (SearchUriTask) filePresenter;
					uriTask.setTreeUri(uri);
				}
			}
			AddFileDialog dialog = new AddFileDialog();
			dialog.setOnItemClickListener(this.mediaItemClickListener);
			dialog.show(this.getFragmentManager(), "add_file");
		}
	}
	
	/**
	 * Puts the checked rows into compressFiles. Only items outside archives have their paths
	 * sized, so a selection made only of archive entries sizes an empty list.
	 * CompressDiskCheckTask gets the result. An empty selection only shows a toast.
	 */
	private void compressSelected() {
		this.compressFiles.clear();
		FileListAdapter explorer = getAdapter();
		List selectedIndex = explorer.getCheckedPositions();
		if (selectedIndex.isEmpty()) {
			Toast.makeText(this.getActivity(),
					com.pelbetor.unziptoolextrator.R.string.error_selected_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			ArrayList indexPaths = new ArrayList(selectedIndex.size());
			Iterator iterator = selectedIndex.iterator();
			while (iterator.hasNext()) {
				Integer index = (Integer) iterator.next();
				FileItem file = (FileItem) explorer.getItem(index);
				this.compressFiles.add(file);
				if (!file.isInArchive()) {
					indexPaths.add(file.getPath());
				}
			}
			taskId = filePresenter.getFolderSize(indexPaths, new CompressDiskCheckTask(this, progressBar));
		}
	}
	
	private void dismissCompressDialog() {
		Fragment dialogFragment = getFragmentManager().findFragmentByTag("compress");
		if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
			((DialogFragment) dialogFragment).dismiss();
		}
	}
	
	/**
	 * Proposes getCompressName as the file name and the shown folder as the target. The dialog is
	 * retained across recreation, and restoreDialogs sets its callback again.
	 */
	final void showCompressDialog() {
		CompressDialog dialog = new CompressDialog();
		dialog.setFileName(this.getCompressName());
		dialog.setTargetPath(this.filePresenter.getRootItem().getPath());
		dialog.setCallback(this);
		dialog.setRetainInstance(true);
		dialog.show(this.getFragmentManager(), "compress");
	}
	
	/**
	 * With one item the name is its display path; with several it is the shown folder's name.
	 */
	private String getCompressName() {
		if (this.compressFiles.size() == 1) {
			FileItem file = (FileItem) this.compressFiles.get(0);
			return file.getDisplayPath();
		}
		Node currentItem = this.filePresenter.getRootItem();
		return currentItem.getName();
	}
	
	/**
	 * Compresses compressFiles with listener kind 101. A taskId of -1 means the presenter did not
	 * start the task, and a toast reports the service as not connected.
	 */
	protected void compressToArchive(String targetPath, String encodeName,
			ArchiveType archiveType, int volumeSize, String password) {
		CompressTaskListener taskListener = new CompressTaskListener(this,
				101);
		taskId = ((ArchivePresenter) filePresenter).compress(this.compressFiles,
				targetPath, taskListener, this.itemActionListener, encodeName,
				archiveType.toString(), volumeSize, password);
		if (taskId == -1L) {
			Toast.makeText(
					this.getActivity(),
					this.getString(com.pelbetor.unziptoolextrator.R.string.error_service_not_connected),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onConfirm(DialogFragment dialogfragment,
							String fileName, String encodeName, ArchiveType archiveType,
							int volumeSize, String password) {
		
		Logger.log("ExplorerDebug","onCompressClicked " + fileName + ", " + encodeName + ", " + archiveType);
		String path = this.filePresenter.getCurrentPath();
		if (FileUtils.isWritableOnLegacyExtSd(path)) {
              path = FileUtils.getDownloadDirectory();
              path = FormatUtil.joinPath(path, fileName, File.separatorChar);
              
              showBaseDialog(getString(com.pelbetor.unziptoolextrator.R.string.dialog_compress_title), 
            		  String.format( 
                             getActivity()
                                   .getString( com.pelbetor.unziptoolextrator.R.string.dialog_compress_secondcard_protected_message_templete),
                             path), 0, 
                             new ArchiveEntryDialogCallback(this, path, encodeName, archiveType, volumeSize, password),
                             ButtonType.YES_NO.getValue());
              
              return true;
		}
		else if (FileUtils.canWriteViaSaf(path)) {
			Uri uri = DocumentFileOps.getTreeUri(getActivity(),
													path);
			if (uri == null) {
				showWritePermissionError();
				return true;
			}
			if (this.filePresenter instanceof SearchUriTask) {
				SearchUriTask uriTask = (SearchUriTask) this.filePresenter;
				uriTask.setTreeUri(uri);
			}
		}
		String targetPath = FormatUtil.joinPath(
				path, fileName, File.separatorChar);
		if (FileUtil.fileExists(targetPath)) {
			return confirmDuplicate(dialogfragment, targetPath, encodeName, archiveType, volumeSize, password);
		} else {
			compressToArchive(targetPath, encodeName,
					archiveType, volumeSize, password);
		}
		return true;
	}

	protected boolean confirmDuplicate(DialogFragment dialogfragment,
			String targetPath, String encodeName, ArchiveType archiveType,
			int volumeSize, String password) {
		showBaseDialog(getActivity().getString(
				com.pelbetor.unziptoolextrator.R.string.dialog_duplicate_title), 
				String.format(getActivity().getString(
								com.pelbetor.unziptoolextrator.R.string.dialog_duplicate_message),
						targetPath), 0,
				new ArchiveConfirmDialogCallback(this, dialogfragment,
						targetPath, encodeName, archiveType, volumeSize, password),
				ButtonType.YES_NO.getValue());
		return false;
	}
	
	@Override
	public void onCancel() {
		this.compressFiles.clear();
	}
	
	/**
	 * Archive menus: the default bar gets add-file in slot 0 and extract in slot 2 of the base
	 * items. The selected bar gets extract in slot 2 and, in slot 3, a file submenu with delete,
	 * copy, property and rename; null slots are skipped. false restores both base menus. Either
	 * way the selection menu is updated afterwards so enablement matches the folder.
	 */
	private void setCompressedMenuState(boolean selectedCompressed) {

        if (selectedCompressed) {
        	hideDefaultMenu();
			hideSelectedMenu();
        	Logger.log("ExplorerDebug","change to Compressed Menu");

			MenuWidget explorerMenu;
            explorerMenu = getDefaultMenu();
            MenuItem2[] rightMenuItems2 = createDefaultMenuItems();
            rightMenuItems2[0] = new MenuItemImpl(
                                     com.pelbetor.unziptoolextrator.R.id.menu_addfile, 
                                     getActivity().getString(
                                     com.pelbetor.unziptoolextrator.R.string.explorer_addfile),
	                                             com.pelbetor.unziptoolextrator.R.drawable.ic_menu_add,
	                                             com.pelbetor.unziptoolextrator.R.drawable.ic_menu_add_selected);
			rightMenuItems2[2] = new MenuItemImpl(
                                     com.pelbetor.unziptoolextrator.R.id.menu_decompress, 
                                     getActivity()
                                     .getString(
                                     com.pelbetor.unziptoolextrator.R.string.explorer_extract),
	                                             com.pelbetor.unziptoolextrator.R.drawable.ic_menu_extract,
	                                             com.pelbetor.unziptoolextrator.R.drawable.ic_menu_extract_selected);
            int i = 0;
            for (int length = rightMenuItems2.length; i < length; ++i) {
                MenuItem2 menuItem2 = rightMenuItems2[i];
                explorerMenu.addItem(menuItem2);
            }
            explorerMenu.refreshMenu();
                                     	
            explorerMenu = getSelectedMenu(); 
            MenuItem2[] subMenuItems = createSelectedMenuItems();
            subMenuItems[2] = new MenuItemImpl(
                                     com.pelbetor.unziptoolextrator.R.id.menu_decompress, 
                                     getActivity().getString( com.pelbetor.unziptoolextrator.R.string.explorer_extract),
                                     com.pelbetor.unziptoolextrator.R.drawable.ic_menu_extract,
                                     com.pelbetor.unziptoolextrator.R.drawable.ic_menu_extract_selected);
                    MenuItemImpl explorerMenuItemImpl = new MenuItemImpl(
                                     com.pelbetor.unziptoolextrator.R.id.menu_file, 
                                     getActivity().getString(com.pelbetor.unziptoolextrator.R.string.menu_file),
                                     com.pelbetor.unziptoolextrator.R.drawable.ic_menu_file,
                                     com.pelbetor.unziptoolextrator.R.drawable.ic_menu_file_selected);
                    explorerMenuItemImpl.addSubItem(com.pelbetor.unziptoolextrator.R.id.menu_delete, getActivity().getString(com.pelbetor.unziptoolextrator.R.string.menu_delete),
                                     com.pelbetor.unziptoolextrator.R.drawable.ic_menu_sub_delete);
		            explorerMenuItemImpl.addSubItem(com.pelbetor.unziptoolextrator.R.id.menu_copy, getActivity().getString(com.pelbetor.unziptoolextrator.R.string.menu_copy),
		                                         com.pelbetor.unziptoolextrator.R.drawable.ic_menu_sub_copy);
		            explorerMenuItemImpl.addSubItem(com.pelbetor.unziptoolextrator.R.id.menu_property, getString(com.pelbetor.unziptoolextrator.R.string.menu_property),
		                                         com.pelbetor.unziptoolextrator.R.drawable.ic_menu_sub_property);
		            explorerMenuItemImpl.addSubItem(com.pelbetor.unziptoolextrator.R.id.menu_rename, getActivity().getString(com.pelbetor.unziptoolextrator.R.string.menu_rename),
		                                         com.pelbetor.unziptoolextrator.R.drawable.ic_menu_sub_rename);

                    subMenuItems[3] = explorerMenuItemImpl;
                    int length = subMenuItems.length;
                    for (int i2 = 0; i2 < length; ++i2) {
                        MenuItem2 menuItem3 = subMenuItems[i2];
                        if (menuItem3 != null) {
                            explorerMenu.addItem(menuItem3);
                        }
                    }
                    explorerMenu.refreshMenu();
                    
		} else {
			resetDefaultMenu();
			resetSelectedMenu();
		}
		updateSelectionMenu();
    }
	
	@Override
	protected void restoreDialogs(Bundle args) {
		super.restoreDialogs(args);

		AddFileDialog addFileDialog = (AddFileDialog) this.getFragmentManager()
				.findFragmentByTag("add_file");
		if (addFileDialog != null) {
			addFileDialog.setOnItemClickListener(this.mediaItemClickListener);
		}

		CompressDialog compressDialog;
		compressDialog = (CompressDialog) this.getFragmentManager()
				.findFragmentByTag("compress");
		if (compressDialog != null) {
			compressDialog.setCallback(this);
		}

		DecompressDialog decompressDialog2 = (DecompressDialog) this
				.getFragmentManager().findFragmentByTag("decompress_dialog");
		if (decompressDialog2 != null) {
			decompressDialog2.setDecompressCallback((DecompressCallback) this);
			decompressDialog2.setPathsCallback((PathsCallback) this);
		}

		PasswordDialogFragment dialogFragment = (PasswordDialogFragment) this
				.getFragmentManager().findFragmentByTag("password_dialog");
		if (dialogFragment != null) {
			BundleCallback callback = this.filePresenter.getTask(this.taskId);
			if (callback != null) {
				dialogFragment.setListener(new PasswordInputHandler(this, callback));
			} else {
				dialogFragment.setListener(new PasswordInputHandler(this, null));
				dialogFragment.dismiss();
			}
		}
		ErrorListDialog errorListDialog = (ErrorListDialog) this
				.getFragmentManager().findFragmentByTag("error_list");
		if (errorListDialog != null) {
			errorListDialog.setListener(null);
		}
	}

	@Override
	protected void restoreState(Bundle bundle) {
		super.restoreState(bundle);
		if (bundle != null) {
			compressedMenuType = bundle.getBoolean("compressedMenuType");
			addFileMode = bundle.getBoolean("addFileMode");
			// The list may come back null. handleDrop recreates it when needed.
			compressFiles = bundle.getParcelableArrayList("toCompress");
            selectedMode = isSelectMode();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("compressedMenuType", compressedMenuType);
		outState.putBoolean("addFileMode", addFileMode);
		outState.putParcelableArrayList("toCompress", compressFiles);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Menus are rebuilt only when the flag changes. When it stays true, only the selection menu is
	 * refreshed, so enablement follows the current folder.
	 */
	public void setCompressedMenu(boolean selectedCompressed) {
		if (this.compressedMenuType == selectedCompressed) {
            if (compressedMenuType)
				updateSelectionMenu();
		} else {
			this.compressedMenuType = selectedCompressed;
			this.setCompressedMenuState(this.compressedMenuType);
		}
	}

	// Not available in add-file mode, while searching, or inside an archive.
	@Override
	protected void startDragging(View anchor) {
	    if(addFileMode || filePresenter.isSearching())
		{
			return;
		}
	    
	    // Dragging is also blocked while the shown folder is an archive or lies inside one.
	    FileItem item = (FileItem) filePresenter.getRootItem();
	    if(item.isArchive() || item.isInArchive())
	    {
	    	return;
	    }
		super.startDragging(anchor);
	}
	
	@Override
    protected boolean isDraggable(FileItem item) {
    	return !item.isUpperFolder();
    }
	
	@Override
	public void handleDrop(List nodeList, Node target) {
        boolean canCompress =  
                    ((target instanceof FileItem && ((((FileItem)target).isFolder() == false) && (((FileItem)target).isArchive() == false)))
                    || target instanceof FileInfo &&  
                        (((FileInfo)target).isAppPackage() || !((FileInfo)target).isEditable()));
    
		if (!canCompress) {
			super.handleDrop(nodeList, target);
			return;
		}
        
		ArrayList indexPaths = new ArrayList(nodeList.size() + 1);
		FileItem fileItem = (FileItem) target;
		 if (this.compressFiles == null) {
			 this.compressFiles = new ArrayList();
	        }
		 
		this.compressFiles.clear();
		this.compressFiles.add(fileItem);
		indexPaths.add(fileItem.getPath());
		
		Iterator iterator = nodeList.iterator();
		while (iterator.hasNext()) {
			Node file = (Node) iterator.next();
			this.compressFiles.add((FileItem) file);
			indexPaths.add(file.getPath());
		}
		
		taskId = filePresenter.getFolderSize(indexPaths, new CompressLimitCheckTask(this, progressBar));
	}
	
	@Override
	public void onPathSelected(String path, boolean isText,
			int countType) {
		openFileEntry(path, isText);
	}
	
	/**
	 * Popup height is a third of the screen height in portrait; otherwise it is the screen height
	 * minus one and a half action-bar heights, so 1080 px with a 112 px bar gives 1080 - 112 - 56
	 * = 912.
	 */
	public void showEncodingPopup(final View anchor,
			PopupWindow.OnDismissListener listener) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Point point = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(point);
		int height;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			height = point.y / 3;
		} else {
			height = point.y - getActivity().getActionBar().getHeight()
					- getActivity().getActionBar().getHeight() / 2;
		}
		final PopupWindow popup = new PopupWindow(
				inflater.inflate(com.pelbetor.unziptoolextrator.R.layout.popup_container_with_scroll, null, false),
				ViewGroup.LayoutParams.WRAP_CONTENT, height, true);

		popup.setBackgroundDrawable(new BitmapDrawable(getActivity()
				.getResources()));

		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new DismissChainListener(this, listener));

		String[] encodeNames = getResources().getStringArray(com.pelbetor.unziptoolextrator.R.array.archive_encoding_zip);
		TextView textView = (TextView) popup.getContentView()
				.findViewById(com.pelbetor.unziptoolextrator.R.id.recent_encoding);
		// The recent-encoding row appears only when an encoding was saved before.
		String lastEncodeName = preferences.getString(
				getString(com.pelbetor.unziptoolextrator.R.string.key_shared_last_encoding), "");

		if (lastEncodeName.isEmpty()) {
			textView.setVisibility(View.GONE);
		} else {
			String recentEncoding = String.format(
					getString(com.pelbetor.unziptoolextrator.R.string.recent_encoding_type),
					EncodingNames.getDisplayName(lastEncodeName));
			textView.setText(recentEncoding);
			Node fileItem = filePresenter.getRootItem();
			// the last encoding is selectable only when it differs from the current one
			if (fileItem == null
					|| !((fileItem instanceof FileInfo) 
						&& ((FileInfo) fileItem).getTag().equalsIgnoreCase(lastEncodeName))) {

				textView.setOnClickListener(new EncodingConfirmClickListener(this, popup, lastEncodeName));
			}
		}

		// The radio group marks the shown archive's encoding by its display name, and
		// EncodingRadioListener handles a new choice.
		String encodeName = ((FileInfo) filePresenter.getRootItem()).getTag();
		encodeName = EncodingNames.getDisplayName(encodeName);
		popup.getContentView().findViewById(com.pelbetor.unziptoolextrator.R.id.container)
				.setFocusableInTouchMode(true);
		EncodingRadioGroup radioGroup = (EncodingRadioGroup) popup.getContentView()
				.findViewById(com.pelbetor.unziptoolextrator.R.id.encoding_type);
		radioGroup.addEncodingOptions(encodeNames, encodeName);
		radioGroup.setOnCheckedChangeListener(new EncodingRadioListener(
				this, popup, radioGroup));
		popup.getContentView().setOnKeyListener(new MenuKeyListener(this, popup));

		popup.showAsDropDown(anchor, 10, 10);
		onPopupShown(popup);
	}

	/**
	 * commit writes the preference synchronously, before the archive is reopened with that
	 * encoding.
	 */
	protected void saveLastEncoding(String path, String encodeName) {
		preferences
				.edit()
				.putString(
						getActivity().getString(
								com.pelbetor.unziptoolextrator.R.string.key_shared_last_encoding),
						encodeName).commit();
		reopenWithEncoding(path, encodeName);
	}

	/**
	 * Opens with the current sort type and direction. Touches outside do not close it, and
	 * PopupDismissChainListener chains the caller's dismiss listener.
	 */
	public void showSortPopup(final View anchor,
			PopupWindow.OnDismissListener listener) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupLayout = inflater.inflate(com.pelbetor.unziptoolextrator.R.layout.sort_radio_popup_container,
				null, false);
		final PopupWindow sortPopupView = new PopupWindow(popupLayout,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		sortPopupView.setBackgroundDrawable(new BitmapDrawable(
				getActivity().getResources()));
		sortPopupView.setOutsideTouchable(false);
		sortPopupView.setOnDismissListener(new PopupDismissChainListener(this, listener));

		SortRadioView sortRadioButtonGroup = (SortRadioView) sortPopupView
				.getContentView().findViewById(com.pelbetor.unziptoolextrator.R.id.popup_list);
		sortRadioButtonGroup.setSort(sortType, sortAscending); 
		sortRadioButtonGroup.setFocusableInTouchMode(true);
		sortRadioButtonGroup
				.setOnSortChangingListener(new SortOrderListener(this));

		sortPopupView.getContentView().setOnKeyListener(new PopupKeyListener(this, sortPopupView));
		sortPopupView.showAsDropDown(anchor, -100, 10);
		onPopupShown(sortPopupView);
	}

	protected void cancelPasswordDialog()
	{
		PasswordDialogFragment dialogFragment = (PasswordDialogFragment) this
				.getFragmentManager().findFragmentByTag("password_dialog");
		if (dialogFragment != null) {
			dialogFragment.onCancel(null);
		}
	}

	/**
	 * The message is the base name of the node label, or the archive file name and the label when
	 * the progress root has more than one child. Order 1 adds the first-prompt text; any other
	 * order adds the retry text.
	 */
	void promptPassword(TransferProgress progress,
			TreeNode treeNode, BundleCallback callback) {
		String title = getActivity().getString(
				com.pelbetor.unziptoolextrator.R.string.dialog_decompress_enter_password);
		String message = FileUtils.getBaseName(treeNode.getLabel());

		// with several archives, prefix the archive name
		if (progress != null && progress.getRoot().getChildCount() > 1) {
			message = String.format(
					"%s - %s",
					FormatUtil.getFileName(((FileInfo) treeNode.getSource())
							.getArchivePath(), File.separatorChar, true), treeNode.getLabel());
		}

		if (treeNode.getOrder() == 1) {
			message += "\n";
			message += getString(com.pelbetor.unziptoolextrator.R.string.dialog_decompress_msg_enter_password);
		} else {
			message += "\n";
			message += getString(
					com.pelbetor.unziptoolextrator.R.string.dialog_decompress_msg_enter_password_again);
		}
		// The callback is stored under taskId so restoreDialogs can reattach it to a recreated
		// password dialog through getTask.
		filePresenter.setTask(taskId, callback);
		PasswordDialogListener listener = new PasswordInputHandler(this,
				callback);
		showPasswordDialog(title, message, 0, listener);
	}

	/**
	 * Replaces any password dialog. When a progress dialog is showing on MainActivity, that
	 * activity's busy flag is set. The dialog is attached at once, as the decompress dialog is.
	 */
	private void showPasswordDialog(String title, String text, int type,
			PasswordDialogListener listener) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("password_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ProgressDialogFragment prevProgress = (ProgressDialogFragment) getFragmentManager()
				.findFragmentByTag("progress_dialog");
		Activity activity = getActivity();
		if (prevProgress != null && activity != null
				&& activity instanceof MainActivity) {
			((MainActivity) activity).busy = true;
		}

		PasswordDialogFragment dialog = PasswordDialogFragment.newInstance(
				title, text, type, listener);
		dialog.setTargetFragment(this, 0);
		ft.add(dialog, "password_dialog").commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	/**
	 * Removes the password dialog before adding the error list, which is attached at once like the
	 * other dialogs.
	 */
	void showErrorList(String title, String msg, ArrayList args,
			ErrorListListener listener) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("password_dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		ErrorListDialog errorListDialog = ErrorListDialog.newInstance(title, msg,
				args, listener);
		errorListDialog.setTargetFragment(this, 0);
		ft.add(errorListDialog, "error_list").commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	@Override
	protected void showDuplicateDialog(TransferProgress progress, TreeNode source,
			BundleCallback listener)
	{
		String title = getActivity()
				.getString(
						com.pelbetor.unziptoolextrator.R.string.dialog_duplicate_title);
		FileItem fileItem = (FileItem) source.getSource();
		String sourcePath = source.getLabel();
		boolean hideApplyAll;
		boolean isFolder;
		if (fileItem != null && sourcePath.isEmpty()) {
			sourcePath = fileItem.getPath();
			isFolder = fileItem.isFolder();
			if (isFolder) {
				hideApplyAll = progress.getTotalCount() - progress.getPendingCount() > 1L;
			} else {
				hideApplyAll = progress.getPendingCount() > 1L;
			}
		} else {
			hideApplyAll = progress.getTotalCount() > 1L;
			isFolder = false;
		}

		String message;
		// The merge labels are set only for folders and stay zero otherwise.
		int dialog_use_merge = 0;
		int all_merge = 0;
		if (fileItem != null && isFolder) {
			dialog_use_merge = com.pelbetor.unziptoolextrator.R.string.dialog_folder_merge;
			all_merge = com.pelbetor.unziptoolextrator.R.string.all_folder_apply;
			message = String
					.format(getActivity()
							.getString(
									com.pelbetor.unziptoolextrator.R.string.dialog_folder_duplicate_message),
							sourcePath);
		} else {
			message = String
					.format(getActivity()
							.getString(
									com.pelbetor.unziptoolextrator.R.string.dialog_duplicate_message),
							sourcePath);
		}

		// The new-name option shows the copy number taken from the node hint.
		int copyNum = FileUtil.getCopyNumber(source.getHint());
		String newName = String.format(
				getResources()
						.getString(
								com.pelbetor.unziptoolextrator.R.string.dialog_duplicate_new_name),
				Integer.valueOf(copyNum));

		// Stored under taskId so restoreDialogs can reattach it to a recreated dialog.
		filePresenter.setTask(taskId, listener);

		showCheckDialog(title, message, 0, new QueryOptionListener(
				this, listener),
				dialog_use_merge, 0, all_merge, hideApplyAll, true, newName,
				true);

	}

	@Override
	protected void onDuplicateAction(int type, TransferProgress operation,
			TreeNode node, BundleCallback listener) {

		// Type 1 asks about a duplicate and type 2 asks for a password; other types are ignored.
		switch (type) {
		default:
			break;

		case 1:
			showDuplicateDialog(operation, node, listener);
			break;

		case 2:
			promptPassword(operation, node, listener);
			break;
		}
	}

	/**
	 * True for any FileInfo root that is not an app package.
	 */
	public boolean isInsideArchive() {
		FileItem target = (FileItem) this.filePresenter.getRootItem();
		if (target instanceof FileInfo) {
			FileInfo file = (FileInfo) target;
			return !file.isAppPackage();
		}
		return false;
	}

	@Override
	public void onDeleteClicked() {

        List targetIndex = this.adapter.getCheckedPositions();
        if (targetIndex == null || targetIndex.isEmpty()) {
            return;
        }

        boolean needPermision = false;
        int i = 0;
        while (i < targetIndex.size()) {
            Node targetNode = this.filePresenter.getRootItem().getChild((Integer) targetIndex.get(i));
			if (FileUtils.isWritableOnLegacyExtSd(targetNode.getPath())) {
				targetIndex.remove(i);
				needPermision = true;
			} else if (FileUtils.canWriteViaSaf(targetNode.getPath())) {
				Uri uri = DocumentFileOps.getTreeUri(
						getActivity(),
						targetNode.getPath());
				if (uri == null) {
					showWritePermissionError();
					return;
				}
				if (this.filePresenter instanceof SearchUriTask) {
					SearchUriTask uriTask = (SearchUriTask) this.filePresenter;
					uriTask.setTreeUri(uri);
				}
				++i;
			} else {
				++i;
			}
		}
        if (targetIndex.isEmpty()) {
            String desc = getString(
            		com.pelbetor.unziptoolextrator.R.string.explorer_delete);
            showSdCardWriteError(desc);
            this.adapter.notifyDataSetChanged();
            this.adapter.notifyDataSetInvalidated();
            return;
        }
        
        if(needPermision)
        {
        	String any = getString(
        			com.pelbetor.unziptoolextrator.R.string.toast_messag_kitkat_second_sdcard_have_not_write_permission_templete);
			any = String
					.format(any,
							getString(com.pelbetor.unziptoolextrator.R.string.explorer_delete));
			Toast.makeText(getActivity(), any, Toast.LENGTH_SHORT).show();
        	adapter.notifyDataSetChanged();
        	adapter.notifyDataSetInvalidated();
        }
		// In an editable archive the delete is refused at 2 GB. Otherwise the ids of the checked
		// entries and their descendants are collected and their count is compared with the
		// archive's level.
		if (isInsideArchive()) {
			FileInfo fileInfo = (FileInfo) this.filePresenter.getRootItem();
			if (fileInfo.isEditable()) {
				FileInfo parentFileItem = (FileInfo) filePresenter
						.getItemByPath(fileInfo.getArchivePath());
				if (parentFileItem.getSize() >= 2147483648L) { 
					showBaseDialog(getResources()
							.getString(
									com.pelbetor.unziptoolextrator.R.string.dialog_delete_title),
							getResources()
									.getString(
											com.pelbetor.unziptoolextrator.R.string.error_compress_file_limit),
							0, new DismissingListener(),
							ButtonType.OK.getValue());
				} else {
					List prevFileList = new ArrayList();
					Iterator iterator = targetIndex.iterator();
					while (iterator.hasNext()) {
						int index = (Integer) iterator.next();
						FileInfo tempFileInfo = (FileInfo) this.filePresenter
								.getRootItem().getChild(index);
						FileUtils.collectItemIdsRecursive(tempFileInfo,
								prevFileList);
					}
					// deleting every entry removes the archive itself
					if (parentFileItem.getLevel() == prevFileList.size()) {
						showBaseDialog(getString(
								com.pelbetor.unziptoolextrator.R.string.dialog_delete_compressfile_confirm_title),
								getString(com.pelbetor.unziptoolextrator.R.string.dialog_delete_compressfile_confirm_message),
								0, new FileActionDialogCallback(this,
										parentFileItem), ButtonType.YES_NO.getValue());
					} else {
						super.onDeleteClicked();
					}
				}
			}
		} else {
			super.onDeleteClicked();
		}
	}

	@Override
	protected void deleteSelectedItems() {
		if (isInsideArchive()) {
			List selectedIndex = this.adapter.getCheckedPositions();
			List prevFileList = new ArrayList();
			List fileList = new ArrayList(
					selectedIndex.size());
			Iterator iterator = selectedIndex.iterator();
			while (iterator.hasNext()) {
				int index = (Integer) iterator.next();
				Node tempFileInfo = this.filePresenter
						.getRootItem().getChild(index);
				fileList.add(tempFileInfo);
				FileUtils.collectItemIdsRecursive((FileInfo) tempFileInfo, prevFileList);
			}
			FileInfo fileInfo = (FileInfo) filePresenter.getRootItem();
			FileInfo parentFileItem = (FileInfo) filePresenter
					.getItemByPath(fileInfo.getArchivePath());
			if (parentFileItem.getLevel() == prevFileList.size()) {
				showBaseDialog(getString(com.pelbetor.unziptoolextrator.R.string.dialog_delete_compressfile_confirm_title),
						getString(com.pelbetor.unziptoolextrator.R.string.dialog_delete_compressfile_confirm_message),
						0, new FileInfoDialogCallback(this,
								parentFileItem), ButtonType.YES_NO.getValue());
			} else {
				CompressTaskListener taskListener = new CompressTaskListener(
						this, 104);
				taskId = ((ArchivePresenter) filePresenter).deleteEntries(fileList,
						taskListener);
			}
		} else {
			super.deleteSelectedItems();
		}
	}
	
	@Override
	protected void renameFile(String cmdIntent, String currentName,
			String newName) {

		if (isInsideArchive()) {
			FileInfo compressedfileInfo = (FileInfo) filePresenter.getRootItem();
			FileItem renameInput = filePresenter.findChildByName(compressedfileInfo,
					currentName);
			CompressTaskListener taskListener = new CompressTaskListener(
					this, 103);
			taskId = ((ArchivePresenter) filePresenter).renameEntry(renameInput, newName,
					taskListener);
		} else {
			super.renameFile(cmdIntent, currentName, newName);
		}
	}

	/**
	 * Flips select mode, hides both menus afterwards and returns the new mode.
	 */
	public boolean toggleSelectMode() {
		setSelectMode(!isSelectMode());
		getDefaultMenu().setVisibility(View.GONE);
		getSelectedMenu().setVisibility(View.GONE);
		return isSelectMode();
	}
	
	/**
	 * Rebuilds the view from presenter state. In search mode a running search shows progress and
	 * the no-result state, and a finished one replays onSearchDone. Otherwise a running list load
	 * starts the loading state again, and anything else only updates the status bar.
	 */
	public void resumeExplorer() {
		final FileItem fileItem = (FileItem) filePresenter.getRootItem();
		naviManager.pushPath(fileItem.getPath(), ((FileItem) filePresenter
				.getRootItem()).isFolder());
        if (searchMode) {
        	naviManager.setBusy(true);
        	if (filePresenter.isSearching()) {
        		setProgressVisible(true);
        		showNoSearchResult(adapter.getFilterText());
        	} else {
                onSearchDone(fileItem, adapter.getFilterText(), false);
        	}
        	updateStatusBar();
        } else {
            FileOperation p2 = filePresenter.getRunningType();
            if (p2 == FileOperation.GETLIST || p2 == FileOperation.GETLIST_IN_ARCHIVE) {
                setProgressVisible(true);
                onPathLoading(fileItem.getPath(), fileItem.isFolder());
            } else {
                updateStatusBar();
            }
        }
        if (addFileMode) {
			Activity activity = getActivity();
			if (activity instanceof MediaChooserActivity) {
				((MediaChooserActivity) activity).setSelectMode(selectMode);
			}
		}
	}

    /**
     * Copies the Uri content into the download folder. The name comes from DISPLAY_NAME for
     * content Uris, with . and .. dropped, and from the last path segment for file Uris.
     */
    public boolean handleUri(Uri uri) {
    	String scheme = uri.getScheme();
    	if (scheme == null) {
    		return false;
    	} else {
    		String fileName = "";
    		if (scheme.compareToIgnoreCase("content") == 0) {
    			Cursor cursor = null;
    			try {
					cursor = getActivity().getContentResolver().query(
							uri,
							new String[] { android.provider.MediaStore.MediaColumns.DISPLAY_NAME },
							null, null, null);
				} catch (Exception e) {
				}
    	        if (cursor != null) {
    	        	int result;
					if (cursor.moveToFirst()
							&& (result = cursor
									.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)) != -1) {
						fileName = cursor.getString(result);
					} else {
						fileName = "";
					}
    	            cursor.close();
    	        }
    	        if (!TextUtils.isEmpty(fileName)) {
    	        	fileName = new File(fileName).getName();
    	        	if (".".equals(fileName) || "..".equals(fileName)) {
    	        		fileName = "";
    	        	}
    	        }
            } else if (scheme.compareToIgnoreCase("file") == 0) {
            	String path = uri.getPath();
            	if (!TextUtils.isEmpty(path)) {
            		fileName = FormatUtil.getFileName(path, File.separatorChar, true);
            	}
            }

            // no usable name: build one and pick the extension from the MIME type
            if (TextUtils.isEmpty(fileName)) {
            	String ext = "zip";
            	// Order matters because the tests overlap: application/x-bzip2 hits bzip2 before
            	// bzip and gives bz2, and x-tar-gz hits tar-gz before tar and gives tgz. With no
            	// match the extension stays zip.
            	if (pendingMimeType != null && !pendingMimeType.isEmpty()) {
            		if (pendingMimeType.indexOf("egg") != -1) {
            			ext = "egg";
            		} else if (pendingMimeType.indexOf("alz") != -1) {
    					ext = "alz";
    				} else if (pendingMimeType.indexOf("gzip") != -1) {
    					ext = "gz";
    				} else if (pendingMimeType.indexOf("x-compressed") != -1) {
    					ext = "jar";
    				} else if (pendingMimeType.indexOf("tar-gz") != -1) {
    					ext = "tgz";
    				} else	if (pendingMimeType.indexOf("tar") != -1) {
    					ext = "tar";
    				} else if (pendingMimeType.indexOf("bzip2") != -1) {
    					ext = "bz2";
    				} else if (pendingMimeType.indexOf("bzip") != -1) {
    					ext = "bz";
    				} else if (pendingMimeType.indexOf("lha") != -1) {
    					ext = "lha";
    				} else if (pendingMimeType.indexOf("lzh") != -1) {
    					ext = "lzh";
    				}
            	}
            	fileName = FormatUtil.getTimestamp() + "."
            			+ ext;
            }
            // The target gets a unique name in the download folder. Returns true once copyStream
            // has been started, and AssociateTaskListener continues from there; returns false when
            // no stream opens or any exception is thrown.
            boolean handled = false;
            try {
				InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
				if (inputStream != null) {
					String targetPath = FileUtil.getUniqueName(new File(FileUtils.getDownloadDirectory(), fileName)
							.getAbsolutePath());
					filePresenter.copyStream(inputStream, targetPath, new AssociateTaskListener(this, targetPath));
					handled = true;
				}
			} catch (Exception e) {
			}
            return handled;
    	}
    }

    /**
     * A missing file or an empty path shows a toast and reloads. Otherwise the parent is replaced
     * by findMatchingFileByPath's result when there is one, expanded, and loaded with a
     * FileOpenHandler that gets the file name and the pending MIME type.
     */
    protected void openAssociatedFile(String path) {
		if (path != null && !path.isEmpty()) {
			if (!FileUtil.fileExists(path)) {
				String msg = String.format(getString(com.pelbetor.unziptoolextrator.R.string.assosiate_file_not_exist_message), path);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				reloadCurrentFolder(false);
			} else {
				String fileName = FormatUtil.getFileName(path, File.separatorChar, true);
				String parentPath = FormatUtil.getParentPath(path, File.separatorChar);
				File extractedFile = FileUtil.findMatchingFileByPath(parentPath);
				if (extractedFile != null) {
					parentPath = extractedFile.getAbsolutePath();
				}
				filePresenter.expandPath(parentPath);
				FileOpenHandler handler = new FileOpenHandler(this, parentPath, fileName, pendingMimeType);
				loadPath(parentPath, false, handler);
			}
		} else {
			Toast.makeText(getActivity(),
					com.pelbetor.unziptoolextrator.R.string.assosiate_file_not_empty_message, Toast.LENGTH_LONG)
					.show();
			reloadCurrentFolder(false);
		}
	}

	@Override
    protected void reloadCurrentPath() {
		setCompressedMenuState(compressedMenuType);
		if (addFileMode) {
            String path = filePresenter.getCurrentPath();
            if (path != null && !path.isEmpty()) {
				resumeExplorer();
            } else {
                String rootPath = selectedModePath;
				PathActionCallback callback = new PathActionCallback(this, rootPath);
				filePresenter.getList(rootPath, callback);
			}
			return;
		}
		
		String rootPath = filePresenter.getCurrentPath();
        boolean isKaKaoUri = false;
        if (pendingUri != null) {
        	String scheme = pendingUri.getScheme();
        	if (scheme != null && scheme.startsWith("kakao")) {
        		isKaKaoUri = true;
        	} else {
				// Because && binds before ||, a resolvable existing path opens directly and
				// handleUri is skipped. Otherwise the content is copied, and only a failed copy
				// falls back to openAssociatedFile, whose path may then be empty and lead to a
				// toast.
				String backUpPath = getPathFromUri(pendingUri);
				if (backUpPath != null && !backUpPath.isEmpty() && FileUtil.fileExists(backUpPath)
						|| !handleUri(pendingUri)) {
					clearPendingUri();
					openAssociatedFile(backUpPath);
					return;
				}
				clearPendingUri();
				return;
			}
		}
        // With no current path, defaultPath is listed when getExistingParent returns nothing;
        // otherwise it opens as an archive, marked a folder when that parent differs from
        // defaultPath.
        if (rootPath == null || rootPath.isEmpty()) {
			String pathName = defaultPath;
			String parentPath = FormatUtil.getExistingParent(pathName);
			if (parentPath.isEmpty()) {
				PathActionCallback callback = new PathActionCallback(this, pathName);
				filePresenter.getList(pathName, callback);
			} else {
				setCompressedMenu(true);
				String encodeName = ExplorerArchive.defaultEncoding();
				boolean isFolder = (!parentPath.equalsIgnoreCase(pathName));
				ArchivePresenter presenter = (ArchivePresenter) filePresenter;
				taskId = presenter.openArchive(pathName, new DecompressTaskListener(
						this, pathName, isFolder), encodeName, overwriteAll,
						currentPassword);
			}
		}
		else if (isKaKaoUri == false) {
			resumeExplorer();
		}
	}

    /**
     * Resolves a full file system path for the given Uri.
     *
     * @return the path, or an empty string when it cannot be resolved
     */
    public String getPathFromUri(Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null) {
			return uri.getPath();
		} else if (scheme.compareToIgnoreCase("content") == 0) {
			Cursor cursor = null;
			try {
				cursor = getActivity().getContentResolver().query(uri, null,
						null, null, null);
			} catch (Exception e) {
			}

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int pathIndex = cursor
							.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA);
					if (pathIndex != -1) {
						String path = cursor.getString(pathIndex);
						if (path != null && !path.isEmpty()) {
							path = Uri.decode(path);
							if (path.indexOf("file://") == 0) {
								Uri pURI = Uri.parse(path);
								if (pURI != null) {
									path = pURI.getPath();
								} else {
									path = path.substring("file://".length());
								}
							}
						}

						cursor.close();
						return path;
					}
				}
				cursor.close();
			}
			return "";
		} else if (scheme.compareToIgnoreCase("file") == 0) {
			return uri.getPath();
		}
		return "";
	}
    
    @Override
    protected void startPaste(boolean updateOptionMenu, List nodeList, Node target, boolean cmdIntent) {
    	int i = 0;
    	List selectedIndex = new ArrayList(nodeList);
        // A copy of nodeList is checked and later passed on, separate from the caller's list. An
        // empty list, or one rejected by filterPasteItems, pastes nothing.
        if (nodeList.size() == 0 || !filterPasteItems(updateOptionMenu, selectedIndex, target.getPath())) {
            return;
        }
        String path = target.getPath();
        
        // Targets on a legacy external card are refused with a toast, and SAF targets need a tree
        // Uri.
        if (FileUtils.isWritableOnLegacyExtSd(path)) {
			Toast.makeText( 
         			getActivity(),com.pelbetor.unziptoolextrator.R.string.error_cannot_write_kitkat_try,
                      Toast.LENGTH_SHORT).show();
            return;
		}
        if (FileUtils.canWriteViaSaf(path)) {
			Uri uri = DocumentFileOps.getTreeUri(getActivity(), path);
			if (uri == null) {
				this.showWritePermissionError();
				return;
			}
			if (filePresenter instanceof SearchUriTask) {
				SearchUriTask uriTask = (SearchUriTask) filePresenter;
				uriTask.setTreeUri(uri);
			}
		}

		if (compressedItemsSelected) {
			// extract the copied archive entries into the target folder
			targetFileInfos.clear();
			extractPaths.clear();
			extractFileNames.clear();
			operationType = 1;
			Node newDstFileInfo = (Node) nodeList.get(0);
			if (newDstFileInfo != null && newDstFileInfo instanceof FileInfo) {
				// The parent of the first node is the archive. Its tag gives the encoding, it is
				// the only extract source, and the ids and depths of all pasted entries are
				// collected. Handler kind 5 extracts into the target folder.
				Node archiveNode = ((Node) nodeList.get(0)).getParent();
				if (archiveNode != null && archiveNode instanceof FileInfo) {
					String encodeName = ((FileInfo) archiveNode).getTag();
					FileInfo[] fileList = new FileInfo[nodeList.size()];
					for (; i < nodeList.size(); i++) {
						fileList[i] = (FileInfo) nodeList.get(i);
					}
					targetFileInfos.add((FileInfo) archiveNode);
					// Entry names are collected only for a move, which startPasteMode sets only in
					// search mode. Otherwise null is passed.
					ArrayList fileNames = null;
					if (moveSelected) {
						fileNames = new ArrayList();
					}
					FileUtils.collectItemIdsWithDepths(fileList, extractPaths, fileNames);
	                ArrayList outPaths = new ArrayList(1);
					outPaths.add(target.getPath());
					ExtractTaskHandler handler = new ExtractTaskHandler(
							this, 5);
					taskId = ((ArchivePresenter) filePresenter).extract(
									targetFileInfos, outPaths, handler, itemActionListener, extractPaths,
									fileNames, encodeName, "");
				}
			}
		} else if (target != null
				&& (((FileItem) target).isArchive() || ((FileItem) target).isInArchive())) {

			// A non-editable archive target shows a toast and pastes nothing.
			FileInfo newDstFileInfo = (FileInfo) target;
			if (!newDstFileInfo.isEditable()) {
				Toast.makeText(getActivity(),
						com.pelbetor.unziptoolextrator.R.string.warnning_not_support_delete,
						Toast.LENGTH_SHORT).show();
			} else {
				// Pasting into an editable archive first checks the source paths, and
				// TransferSizeCheckTask carries out the rest.
				ArrayList paths = new ArrayList(selectedIndex.size());
				for (Object item : selectedIndex) {
					paths.add(((Node) item).getPath());
				}
                this.taskId = filePresenter.getFolderSize(paths,
                                new TransferSizeCheckTask(this, this.progressBar,
                                        newDstFileInfo, updateOptionMenu, cmdIntent,
                                        selectedIndex));
			}
		} else {
			super.startPaste(updateOptionMenu, nodeList, target, cmdIntent);
		}
	}
    
    @Override
	public void onShareClicked() {
		List indexPaths = this.adapter.getCheckedPositions();
        boolean canExportPublic = false;
        if (indexPaths.size() > 0) {
            for (Iterator iterator = indexPaths.iterator(); iterator.hasNext(); ) {
                int index2 = (Integer) iterator.next();

				FileItem file = (FileItem) this.adapter
						.getItem(index2);
				if (file.isFolder() == true) {
					canExportPublic = true;
					break;
				}
			}
		}
		if (canExportPublic) {
			showBaseDialog(getString(com.pelbetor.unziptoolextrator.R.string.dialog_export_notify_title),
					getString(com.pelbetor.unziptoolextrator.R.string.dialog_export_notify_message), 0,
					new ExplorerRefreshCallback(this),
					ButtonType.YES_NO.getValue());
		} else {
			super.onShareClicked();
		}
	}
    
    /**
     * Zips the checked items into a temporary folder. With one item the archive is its display
     * path plus .zip, and with several it is the shown folder's display path plus .zip. Only items
     * outside archives are sized before CompressSizeCheckTask continues.
     */
    protected void shareSelected() {
		FileItem target = (FileItem) filePresenter.getRootItem();
        String path = FileUtil.createTempDir();

        ArrayList files = new ArrayList();
		List itemIndex = adapter.getCheckedPositions();
		ArrayList indexPaths = new ArrayList(itemIndex.size());
		Iterator iterator = itemIndex.iterator();

		while (iterator.hasNext()) {
			Integer idx = (Integer) iterator.next();
			FileItem fileItem = (FileItem) adapter
					.getItem(idx);
			files.add(fileItem);
			if (!fileItem.isInArchive()) {
				indexPaths.add(fileItem.getPath());
			}
		}

        String fileName = target.getDisplayPath();
        String targetPath = FormatUtil.joinPath( 
        		path,files.size() == 1 ? ((FileItem) files.get(0)).getDisplayPath() : fileName , File.separatorChar ) 
        		+ ".zip";
		CompressSizeCheckTask callback = new CompressSizeCheckTask(this, progressBar, files, targetPath);
		taskId = filePresenter.getFolderSize(indexPaths, callback);
	}
    
    public void sendFile(String path) 
    {
		Uri uri = Uri.parse("file://" + Uri.encode(path, "/"));
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(uri.toString().toLowerCase(
						Locale.ENGLISH)));
		if (mimeType == null) {
			mimeType = "*/*";
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType(mimeType);
		startActivity(Intent.createChooser(intent,
				getString(com.pelbetor.unziptoolextrator.R.string.export_title)));
	}
    
    @Override
	public void onDestroy() {
		if (!addFileMode) {
			FileUtils.cleanTempFiles();
			ALZipAndroid.getInstance().release();
		}
        super.onDestroy();
    }
    
    /**
     * Dismisses every dialog this fragment can show, before an incoming Uri replaces the view.
     */
    public void clearPendingDialogs() {
		dismissAddFileDialog();
		dismissCompressDialog();
		dismissDecompressDialog();
		dismissCheckDialog();
		dismissProgressDialog();
		
		dismissBaseDialog();
		dismissNewFolderDialog();
		dismissRenameDialog();
	}

	private void dismissProgressDialog() {
		Fragment dialogFragment = getFragmentManager().findFragmentByTag(progressDialogTag);
		if (dialogFragment != null && dialogFragment instanceof DialogFragment) {
			((DialogFragment) dialogFragment).dismiss();
		}
	}
	
	/**
	 * Only a newly registered Uri is handled. For a non-empty path whose scheme is not the
	 * excluded one, dialogs are closed, and a running task leads to a yes/no dialog handled by
	 * ArchiveSyncCallback instead of loading.
	 */
	public void handleIncomingUri(Uri uri, String mimeType) {
		if (uri != null && registerPendingUri(uri, mimeType)) {
			String scheme = uri.getScheme();
			String path = uri.getPath();
			if (!"alzip".equalsIgnoreCase(scheme) && path != null && !path.isEmpty()) {
				clearPendingDialogs();
				// another task is running: ask before replacing it
				if (filePresenter.hasRunningTask()) {
		            showBaseDialog(getResources()
		                    .getString(com.pelbetor.unziptoolextrator.R.string.duplicate_operation_dlg_title),
		                  	    getResources()
		                            .getString(com.pelbetor.unziptoolextrator.R.string.duplicate_operation_dlg_message),
		                    0, new ArchiveSyncCallback(this),
		                    ButtonType.YES_NO.getValue());
		            return;
				}
			}
			// reloadCurrentPath consumes the pending Uri, and it is cleared afterwards.
			reloadCurrentPath();
			clearPendingUri();
        }
	}
	
    public void clearPendingUri() {
        if (pendingUri != null) 
        {
        	pendingUri = null;
        }
    }
    
    // ignores the same Uri delivered again within 5 seconds
    public boolean registerPendingUri(Uri uri, String mimeType) {
    	// With the same Uri at 1000 ms and 4000 ms, the second is dropped and pendingUri cleared.
    	// pendingUriTime stays 1000, so a third at 5500 is dropped too, while one at 7000 is
    	// accepted.
    	if (pendingUriTime > 0
				&& !TextUtils.isEmpty(pendingUriString)
				&& pendingUriString.equals(uri.toString())	&& SystemClock.elapsedRealtime() - pendingUriTime < 5000) {
			clearPendingUri();
			return false;
		}
		pendingUri = uri;
		pendingMimeType = mimeType;
		if (pendingUri != null) {
			pendingUriTime = SystemClock.elapsedRealtime();
			pendingUriString = uri.toString();
		}
		return true;
	}
    
    @Override
	public void onPasteClicked() {
        if (!addFileMode) {
            super.onPasteClicked();
        }
	}
    
    @Override
	protected void createFolder(String path) 
    {
    	 FileItem curFileItem = (FileItem)filePresenter.getRootItem();
         if(curFileItem.isArchive() || curFileItem.isInArchive())
         {
             return;
         }
		super.createFolder(path);
	}

	@Override
	protected void onResultReceived(int rs, Intent data) {
        FileItem curFileItem = (FileItem)filePresenter.getRootItem();
        if(curFileItem != null && (curFileItem.isArchive() || curFileItem.isInArchive()))
        {
        	if (data == null || data.getExtras() == null) {
        		 if(adapter != null)
                 {
            		 adapter.notifyDataSetChanged();
                     adapter.notifyDataSetInvalidated();
                 }
        		 return;
            }

        	String[] reserveDeleteFileList = data.getExtras().getStringArray("result_reserve_delete_files");
            if(reserveDeleteFileList != null && reserveDeleteFileList.length != 0)
            {
                List prevFileList = new ArrayList();
                List fileList = new ArrayList();
        		for(String path : reserveDeleteFileList) {
        			int idx = filePresenter.indexOfName(path, false);
        			if(idx != -1) {
        				Node tempDeleteFileInfo = filePresenter.getRootItem().getChild(idx);
        				fileList.add(tempDeleteFileInfo);
        				FileUtils.collectItemIdsRecursive((FileInfo) tempDeleteFileInfo, prevFileList);
        			}
        		}    			
        		
        		FileInfo fileInfo = (FileInfo) filePresenter.getRootItem();
        		FileInfo parentFileItem = (FileInfo) filePresenter
        				.getItemByPath(fileInfo.getArchivePath());
        		// The same whole-archive rule as in deleteSelectedItems applies to the entries the
        		// viewer marked for deletion. Paths no longer found in the current folder (index
        		// -1) are skipped before counting.
        		if (parentFileItem.getLevel() == prevFileList.size()) {
                	showBaseDialog(getString(com.pelbetor.unziptoolextrator.R.string.dialog_delete_compressfile_confirm_title),
        					getString(com.pelbetor.unziptoolextrator.R.string.dialog_delete_compressfile_confirm_message),
        					0, new FileOpenDialogCallback(this,
        							parentFileItem), ButtonType.YES_NO.getValue());
        		} else {
        			CompressTaskListener taskListener = new CompressTaskListener(
        					this, 104);
        			taskId = ((ArchivePresenter) filePresenter).deleteEntries(fileList,
        					taskListener);
                }
            }
            else{
                if(adapter != null)
                {
                	adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }
            }
            
            String mExtractPath = data.getExtras().getString("expiredpath");
            if(!mExtractPath.isEmpty()) {
            	filePresenter.expandPath(mExtractPath);
            }        	
        }    
        else
        {
		  super.onResultReceived(rs, data);
        }
		
	}
    
	/**
	 * Ignores the same query, compared case-insensitively, while a search runs. Outside archives
	 * searchFiles scans the current path; inside one, searchArchive scans the archive node.
	 */
	public void startSearch(String query, boolean nodeMenuMode) {
		Node node = filePresenter.getRootItem();
		if (node != null) {
			if (filePresenter.isSearching()
					&& query.compareToIgnoreCase(adapter.getFilterText()) == 0) {
				Logger.log("SearchTask", "ignore dulicate text " + query);
				return;
			}
			Logger.log("SearchTask", "start search( " + query + ", "
					+ nodeMenuMode + " )");
			enterSearchMode(query);
			if (!((FileItem) node).isArchive()
					&& !((FileItem) node).isInArchive()) {
				String path = filePresenter.getCurrentPath();
				SearchTaskListener listener = new SearchTaskListener(
						this, query, nodeMenuMode);
				taskId = filePresenter.searchFiles(path, query, listener);
			} else {
				ArchiveTaskListener syncCallback = new ArchiveTaskListener(
						this, query, nodeMenuMode);
				taskId = ((ArchivePresenter) filePresenter).searchArchive(
						(FileInfo) node, query, syncCallback);
			}
		}
	}
	
    /**
     * Cancels paste, stores the view mode, forces the detail view without selection, and marks the
     * navigation bar busy until clearSearchState.
     */
    public void enterSearchMode(String query) {
        savedViewMode = viewMode;
		if (isPasteMode()) {
			cancelPaste();
		}
        searchMode = true;
        adapter.setFilterText(query);
        viewMode = ViewMode.DETAIL;
        refreshViewMode();
        setSelectMode(false);
        naviManager.setBusy(true);
	}
	
    /**
     * Acts only in search mode: clears results and filter and restores the saved view mode.
     */
    public void clearSearchState() {
        if (searchMode) 
        {
        	searchMode = false;
        	naviManager.setBusy(false);
        	this.filePresenter.clearSearchResult();
        	this.adapter.setFilterText("");
        	viewMode = savedViewMode;
        	refreshViewMode();
        }
	}
    
	/**
	 * resumeExplorer calls this while a search is still running. It shows a zero count, clears the
	 * selection and disables the menus.
	 */
	public void showNoSearchResult(String query) {
		int i;
		boolean isEasterEggSearched = false;
		for (i = 0; i < easterEggTexts.length; ++i) {
			if (query.compareTo(easterEggTexts[i]) != 0) {
				continue;
			}
			showEasterEgg(i);
			isEasterEggSearched = true;
			break;
		}
		if (!isEasterEggSearched && query.compareTo(easterEggProposeText) == 0) {
			showProposeEasterEgg();
		}
		emptyContainer.setVisibility(View.GONE);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();

		String info = getResources().getQuantityString(
				com.pelbetor.unziptoolextrator.R.plurals.search_result_desc, 0, "0");
		statusBarText.setText(info);
		setMenuItemsEnabled(false);
		setListEnabled(true);
	}
	
	public void showEasterEgg(int type) {
        Intent intent = new Intent(getActivity(), EasterEggActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("request", type);
        startActivity(intent);
        getActivity().overridePendingTransition(com.pelbetor.unziptoolextrator.R.anim.easter_egg_start,
				com.pelbetor.unziptoolextrator.R.anim.hold);
	}
	
    public void showProposeEasterEgg() {
        Intent i = new Intent(getActivity(), ProposeEasterEggActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
        getActivity().overridePendingTransition(com.pelbetor.unziptoolextrator.R.anim.easter_egg_start,
                com.pelbetor.unziptoolextrator.R.anim.hold);
	}
	
    /**
     * The count uses US grouping, so 1234 becomes 1,234. countChildren(false) decides whether the
     * empty state shows and countChildren(true) gives the reported total. New folder stays
     * disabled, and isSlow adds a toast and notifies MainActivity.
     */
    public void onSearchDone(Node node, String query, boolean isSlow) {
    	Logger.log("SearchTask", "success search.");
		setListEnabled(true);
		setMenuItemsEnabled(true);
		getDefaultMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_newfolder, false);
        int searchedItemCount = 0;
        FileItem searchedFileItem;
        Activity activity = getActivity();
        if (isSlow && activity instanceof MainActivity) {
			((MainActivity) activity).onSearchFinished();
		}
        
        if (node != null) {
       	 searchedFileItem = (FileItem)node;
            if (searchedFileItem.countChildren(false) > 0) {
                emptyContainer.setVisibility(View.GONE);
            } else {
            	emptyContainer.setVisibility(View.VISIBLE);
                showEmptySearch(query);
                emptyImage.setImageResource(com.pelbetor.unziptoolextrator.R.drawable.ic_empty_search);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
            searchedItemCount = searchedFileItem.countChildren(true);
        }

        String count = NumberFormat.getNumberInstance(Locale.US).format( 
        		searchedItemCount);
        String info = getResources().getQuantityString(
        		com.pelbetor.unziptoolextrator.R.plurals.search_result_desc, searchedItemCount, count);
        statusBarText.setText(info);

        if (isSlow) {
            Toast.makeText(getActivity(), com.pelbetor.unziptoolextrator.R.string.search_complete, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Like onSearchDone without the toast. The empty state shows only once the search is no longer
	 * running, and a null node always shows it with a count of 0.
	 */
	public void onSearchCancelled(Node node, String query, boolean isSlow) {
		Logger.log("SearchTask", "cancel search.");
		setListEnabled(true);
        setMenuItemsEnabled(true);
        getDefaultMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_newfolder, false);
        FileItem searchedFileItem;
        int searchedItemCount = 0;
        if (node != null) {
       	 searchedFileItem = (FileItem)node;
            if (searchedFileItem.countChildren(false) > 0) {
                emptyContainer.setVisibility(View.GONE);
            } else if (!filePresenter.isSearching()) {
            	emptyContainer.setVisibility(View.VISIBLE);
                showEmptySearch(query);
                emptyImage.setImageResource(com.pelbetor.unziptoolextrator.R.drawable.ic_empty_search);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
            searchedItemCount = searchedFileItem.countChildren(true);
        } else {
        	emptyContainer.setVisibility(View.VISIBLE);
            showEmptySearch(query);
            emptyImage.setImageResource(com.pelbetor.unziptoolextrator.R.drawable.ic_empty_search);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
            searchedItemCount = 0;
        }
        
        String count = NumberFormat.getNumberInstance(Locale.US).format( 
        		searchedItemCount);
        String info = getResources().getQuantityString(
        		com.pelbetor.unziptoolextrator.R.plurals.search_result_desc, searchedItemCount, count);
        statusBarText.setText(info);

	}

	public void showSearchResultsEmpty() {
		// Enables list and menus after a search with no results; new folder stays disabled.
		setListEnabled(true);
        setMenuItemsEnabled(true);
        getDefaultMenu().setItemEnabled(com.pelbetor.unziptoolextrator.R.id.menu_newfolder, false);
	}
	
	@Override
	public void onSettingsResult(int type, Intent data) {
        if (data != null && data.getExtras() != null) {
            onPaths( data.getExtras().getStringArray("expiredpaths") );
            Node item = filePresenter.getRootItem();
            if (item != null && ((FileItem) item).isSelected()) {
                reloadCurrentFolder(false);
            }
        }
		super.onSettingsResult(type, data);
	}

    @Override
    public void onPaths(String[] paths) {
        if (paths != null && paths.length != 0) {
            for (String path : paths) {
                this.filePresenter.expandPath(path);
            }
        }
    }

    @Override
    public void refreshExplorer() {
        if (searchMode) {
            startSearch(adapter.getFilterText(), true);
        } else {
            super.refreshExplorer();
        }
    }

    @Override
    public void startPasteMode(boolean isCopy) {
        List selectedIndex = adapter.getCheckedPositions();
		// A copy only reads its sources, so write-protected and permission filtering is skipped.
		if (selectedIndex != null && !selectedIndex.isEmpty()) {
			if (!isCopy) {
				boolean needPermission = false;
				int i = 0;
				// As in onDeleteClicked, i advances only for kept items, and a missing tree Uri on
				// secondary storage aborts the whole action.
				while (i < selectedIndex.size()) {
					Node fileItem = filePresenter.getRootItem().getChild((Integer) selectedIndex.get(i));
					if (FileUtils.isWritableOnLegacyExtSd(fileItem.getPath())) {
						selectedIndex.remove(i);
						needPermission = true;
					} else if (FileUtils.canWriteViaSaf(fileItem.getPath())) {
						Uri uri = DocumentFileOps
								.getTreeUri(getActivity(),
										fileItem.getPath());
						if (uri == null) {
							showWritePermissionError();
							return;
						}
						if (this.filePresenter instanceof SearchUriTask) {
							SearchUriTask uriTask = (SearchUriTask) this.filePresenter;
							uriTask.setTreeUri(uri);
						}
						++i;
					} else {
						++i;
					}
				}
				if (selectedIndex.isEmpty()) {
					String any = getString(com.pelbetor.unziptoolextrator.R.string.explorer_move);
					showSdCardWriteError(any);
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
					return;
				}
				if (needPermission) {
					String kitkatDisaleMsg = getString(com.pelbetor.unziptoolextrator.R.string.toast_messag_kitkat_second_sdcard_have_not_write_permission_templete);
					kitkatDisaleMsg = String.format(kitkatDisaleMsg,
							getString(com.pelbetor.unziptoolextrator.R.string.explorer_move));
					Toast.makeText(getActivity(), kitkatDisaleMsg,
							Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
			}

			compressedItemsSelected = false;
			moveSelected = false; 
			Node fileItem = filePresenter.getRootItem().getChild(
					(Integer) selectedIndex.get(0));
			if (fileItem instanceof FileItem) {
				// all selected items come from the same folder, so the first one tells
				// whether they are archive entries
				if (((FileItem) fileItem).isInArchive()) {
					compressedItemsSelected = true;
					if (searchMode) {
						moveSelected = true;
					}
				}
			}
			super.startPasteMode(isCopy);
		}
	}

    @Override
    public void cancelPaste() {
        super.cancelPaste();
        selectedItems.clear();
        compressedItemsSelected = false;
        moveSelected = false; 
    }

    @Override
    public void onRenameClicked() {
        List selectedIndex = this.adapter.getCheckedPositions();
        if (selectedIndex == null || selectedIndex.size() != 1) {
            return;
        }

        if (isInsideArchive()) {
            FileInfo compressedfileInfo = (FileInfo) this.filePresenter.getRootItem();
            FileItem parentFileItem = this.filePresenter.getItemByPath(compressedfileInfo.getArchivePath());

            if (parentFileItem.getSize() >= 2147483648L) { // 2 GB
                showBaseDialog(this.getResources()
                        .getString(
                                com.pelbetor.unziptoolextrator.R.string.dialog_rename_title),
                        this.getResources()
                                .getString(
                                        com.pelbetor.unziptoolextrator.R.string.error_compress_file_limit),
                        0, new DismissingListener(),
                        ButtonType.OK.getValue());
                return;
            } else if (FileUtil.getAvailableSpace(parentFileItem.getPath()) < parentFileItem
                    .getSize()) {
                showBaseDialog(this.getResources()
                        .getString(
                                com.pelbetor.unziptoolextrator.R.string.dialog_rename_title),
                        this.getResources()
                                .getString(
                                        com.pelbetor.unziptoolextrator.R.string.error_disk_full),
                        0, new DismissingListener(),
                        ButtonType.OK.getValue());
                return;
            }
        }
        super.onRenameClicked();
    }


}
