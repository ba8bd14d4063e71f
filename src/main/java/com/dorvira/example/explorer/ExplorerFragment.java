/*
 * Lists one folder's items through a FilePresenter, which loads paths asynchronously and reports
 * back through callbacks such as PathActionCallback; the result fills a FileListAdapter that the
 * list and grid views share, with viewMode deciding which of the two is visible. The adapter holds
 * the checked positions. The selectMode, pasteMode and searchMode flags decide what clicks, long
 * clicks, the back key and the status bar do. Copy and move run through paste mode: checked items
 * are captured as nodes, the user browses to a target, and the paste button filters the items and
 * hands them to the presenter. Each dialog is a DialogFragment kept under a fixed tag, and showing
 * one first removes any old one under that tag. After recreation, onCreate rebinds listeners to
 * surviving dialogs once the presenter exists; sort order, view mode, home and last path,
 * hidden-file and vibration settings are read from preferences.
 */
package com.dorvira.example.explorer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelbetor.unziptoolextrator.MainActivity;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.actions.BaseExtractFragment;
import com.pelbetor.unziptoolextrator.actions.FavoriteActionListener;
import com.pelbetor.unziptoolextrator.actions.FileItemChooser;
import com.pelbetor.unziptoolextrator.actions.PathCallback;
import com.pelbetor.unziptoolextrator.actions.ResultListener;
import com.pelbetor.unziptoolextrator.broadcastreceiver.LocaleChangedListener;
import com.pelbetor.unziptoolextrator.broadcastreceiver.MediaMountListener;
import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.LocaleChangeCallback;
import com.pelbetor.unziptoolextrator.broadcastreceiver.callback.MediaMountCallback;
import com.pelbetor.unziptoolextrator.compressdialog.LollipopNoticeDialog;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.data.BackStack;
import com.pelbetor.unziptoolextrator.file.DocumentFileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.file.MimeTypes;
import com.pelbetor.unziptoolextrator.file.PermissionUtils;
import com.pelbetor.unziptoolextrator.image.ImageFormat;
import com.pelbetor.unziptoolextrator.presenter.SearchUriTask;
import com.pelbetor.unziptoolextrator.service.FloatingWindow;
import com.dorvira.example.adapter.FileListAdapter;
import com.dorvira.example.data.AppPaths;
import com.dorvira.example.data.ErrorCodes;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.data.SortType;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.CheckDialogFragment;
import com.dorvira.example.dialog.CheckDialogListener;
import com.dorvira.example.dialog.ConfirmListener;
import com.dorvira.example.dialog.DismissCallback;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.example.dialog.EditDialogFragment;
import com.dorvira.example.dialog.FilePropertyDialog;
import com.dorvira.example.dialog.InputDialogCallback;
import com.dorvira.example.dialog.MessageDialogFragment;
import com.dorvira.example.dialog.ProgressDialogFragment;
import com.dorvira.example.dialog.PermissionDescriptionDialog;
import com.dorvira.example.dialog.SelectMode;
import com.dorvira.example.image.BitmapLruCache;
import com.dorvira.example.image.ExampleImageViewerActivity;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.search.FilePresenter;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.example.view.DndGridView;
import com.dorvira.example.view.DndListView;
import com.dorvira.example.view.ViewActionListener;
import com.dorvira.example.view.ZoomListener;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.ActionHandler;
import com.dorvira.lib.baseexplorer.c.BundleCallback;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that browses folders and runs file operations on the shown items.
 */

public class ExplorerFragment extends BaseExtractFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
LocaleChangeCallback, MediaMountCallback, ViewActionListener, ZoomListener, RefreshCallback {
	/**
	 * Sort type, refer to {@link #setSortOrder}
	 */
	protected SortType sortType;

	/**
	 * Sort ascending, refer to {@link #setSortOrder}
	 */
	protected boolean sortAscending;

	/**
	 * When you move a file or copy a file. This value is set to true.
	 */
	boolean pasteMode;

	/**
	 * If pasteMode is true. This value means that is copy or move. True means
	 * that is copy.
	 */
	protected boolean pasteIsCopy;

	/**
	 * Notification TextView. files and folders count, or status message.
	 */
	public TextView statusBarText;

	/**
	 * The view shown when the folder or the search result is empty. It holds
	 * emptyText and emptyImage.
	 */
	public View emptyContainer;

	/**
	 * Message shown inside emptyContainer.
	 */
	protected TextView emptyText;

	/**
	 * Image shown inside emptyContainer.
	 */
	protected ImageView emptyImage;

	/**
	 * Shown while a folder is loading.
	 */
	protected ProgressBar progressBar;

	/**
	 * ListViewType such as Detail View, Big Icon View.
	 * 
	 * @see ViewMode
	 */
	protected ViewMode viewMode;

	/**
	 * The mode of select item. This value is modified by
	 * {@link #setSelectMode}
	 */
	protected boolean selectMode;

	/**
	 * True while search results are shown.
	 */
	public boolean searchMode;

	/**
	 * When true, the storage permission is not requested.
	 */
	protected boolean permissionDenied;

	/**
	 * Folder loaded first when no current path is known.
	 */
	public String defaultPath;

	/**
	 * user setting home path
	 */
	protected String homePath;

	/**
	 * One adapter instance backs both listView and gridView; every selection-based action (delete,
	 * rename, share, properties, paste, drag) reads its checked positions. Created in onCreate
	 * over filePresenter.
	 */
	public FileListAdapter adapter;
	/**
	 * Shown only in DETAIL mode; refreshViewMode hides it in BIGICON mode and shows gridView
	 * instead.
	 */
	protected DndListView listView;
	/**
	 * Shown only in BIGICON mode; it ignores the pixel offset that scrollToPosition passes to the
	 * list view.
	 */
	protected DndGridView gridView;
	/**
	 * Elapsed-realtime stamp of the last back press that was not used to leave paste or select
	 * mode; onBackPressed compares it with now to detect two presses within 250 ms.
	 */
	protected long lastBackPressTime;

	/**
	 * Ends true only when the background preference differs from its default value and a file
	 * exists at AppPaths.getBackgroundDir(); loadBackground checks the file again before decoding
	 * it.
	 */
	protected boolean useBackground;
	/**
	 * Id the presenter returned for the latest list, delete, copy or move request. It is saved in
	 * the instance state so that restoreCheckDialog can ask the presenter for the same task's
	 * callback after recreation.
	 */
	public long taskId;
	/**
	 * Time the exit toast was last shown, 0 until then. onBackPressed uses it for the 3000 ms
	 * toast window and to tell whether a quick second press already produced the toast.
	 */
	protected long exitToastTime;

	/**
	 * Set by onZoomChanged and cleared by onZoomReset; while it is true, item clicks, long clicks
	 * and drag starts are ignored so a pinch does not open or select items.
	 */
	protected boolean zooming;
	/**
	 * When true, a long click that enters select mode only checks the item and skips the
	 * onLongClickFile and onLongClickFolder hooks.
	 */
	public boolean skipLongClickAction;

	/**
	 * True while an archive is listed. A finished or cancelled load leaves select mode only when
	 * it is false, a failed load only when it is true.
	 */
	public boolean isArchiveMode;

	/**
	 * True when the shown folder cannot be written to; the paste menu then disables new folder.
	 */
	protected boolean readOnly;

	/**
	 * Thumbnails of moved images and videos are dropped from this cache; null when none is kept.
	 */
	public BitmapLruCache thumbnailCache;

	/**
	 * Icon views built in startDragging, one per checked position, for the drag shadow. The drag
	 * callbacks compare hovered views against them so the dragged items never act as their own
	 * drop target.
	 */
	private List dragViews;

	/**
	 * Private preferences file named by R.string.shared_preference_name, opened in onCreate before
	 * anything reads settings.
	 */
	public SharedPreferences preferences;
	/**
	 * Re-read in onCreate and onSettingsResult; when true, a long click that turns select mode on
	 * vibrates for 50 ms.
	 */
	private boolean useVibrator;
	/**
	 * Hidden-file setting last handed to the presenter; applyHiddenFileSetting compares it with
	 * the stored preference to decide whether the folder must be reloaded.
	 */
	private boolean showHiddenFiles;
	private Vibrator vibrator;

	/**
	 * Shadow of the drag in progress; reset to null when View.startDrag refuses the drag.
	 */
	private MultiDragShadowBuilder dragShadow;

	/**
	 * Scroll positions pushed when a subfolder is opened and popped when going up, so the parent
	 * can reopen where it was. It is written to and read from the instance state bundle.
	 */
	protected BackStack backStack;

	/**
	 * Kept here and also handed to the adapter, which reports check-box changes through it.
	 */
	protected CompoundButton.OnCheckedChangeListener checkChangeListener;

	/**
	 * Nodes captured when paste mode starts. They must stay filled while the user browses to the
	 * target folder, and are cleared on cancel or by the next startPasteMode.
	 */
	public List selectedItems;

	/**
	 * If the presenter already exists the listener is told at once; otherwise onCreate tells it
	 * after creating the presenter, so this can be called before or after onCreate.
	 */
	public void setResultListener(ResultListener resultListener){
		this.resultListener = resultListener;
		if(resultListener != null && this.filePresenter != null){
			resultListener.onCategorySelected(filePresenter);
		}
	}

	public void setPathCallback(PathCallback pathCallback){
		this.pathCallback = pathCallback;
	}

	public void setFavoriteListener(FavoriteActionListener favoriteListener){
		this.favoriteListener = favoriteListener;
	}

	public void setFileItemChooser(FileItemChooser fileItemChooser){
		this.fileItemChooser = fileItemChooser;
	}

	/**
	 * Empty hook; onItemsLoaded calls it with true after every listing.
	 */
	public void onSelectionToggled(boolean selected) {

	}

	/**
	 * Called before a path loads. Pending thumbnail loads are cancelled so images of the previous
	 * folder do not arrive late, and the progress bar is shown.
	 */
	public void onPathLoading(String path, boolean keepSelection) {
		ImageLoader.getInstance().cancelAll();
		setProgressVisible(true);
	}


	/**
	 * Returns true when either storage permission is missing, after starting a request for it;
	 * callers go on with their action only when it returns false.
	 */
	protected boolean checkStoragePermission(int permissinRequestCode){
		boolean writePermission = PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean readPermission = PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

		boolean permissionRequired = !writePermission || !readPermission;
		if(permissionRequired){
			requestStoragePermission(permissinRequestCode);
		}
		return permissionRequired;
	}

	/**
	 * 未取得STORAGE权限，引导用户取得STORAGE权限
	 * 
	 * @param permissinRequestCode
	 */
	protected void requestStoragePermission(int permissinRequestCode){
		// Nothing is requested once permissionDenied is set. On the very first call an explanation
		// dialog is shown and the first-check flag is stored as false, so every later call goes
		// straight to the system request.
		if(permissionDenied == false){
			boolean firstCheck = preferences.getBoolean(getString(R.string.key_permission_check_first), true);
			if(firstCheck){
				preferences.edit().putBoolean(getString(R.string.key_permission_check_first), false).apply();
				// Any explanation dialog still under the tag is removed in the same transaction,
				// so at most one of them is shown.
				FragmentTransaction fm = getFragmentManager().beginTransaction();
				Fragment requestPermissionDialog = getFragmentManager().findFragmentByTag(storagePermissionDialogTag);
				if(requestPermissionDialog != null){
					fm.remove(requestPermissionDialog);
				}
				PermissionDescriptionDialog dialogFragment = new PermissionDescriptionDialog();
				dialogFragment.setTitleRes(R.string.permission_storage_title);
				dialogFragment.setMessageRes(R.string.permission_storage_message);
				dialogFragment.setCallback(new StoragePermissionCallback(this));
				dialogFragment.setTargetFragment(this, 0);
				// DialogFragment.show commits the transaction and can throw once the state is
				// saved; the exception is swallowed and the dialog is then simply not shown.
				try{
					dialogFragment.show(fm, storagePermissionDialogTag);
				}catch(Exception e){}
			}else{
				// Both permissions are asked together; the outcome is delivered to the activity
				// under the given request code.
				android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissinRequestCode);
			}
		}
	}

	public boolean isPasteMode(){
		return pasteMode;
	}


	/**
	 * A successful load leaves select mode; a failed one only hides the progress bar and keeps the
	 * current selection.
	 */
	public void onLoadFinished(boolean success, String path, boolean keepSelection) {
		setProgressVisible(false);

		if(success){
			setSelectMode(false);
		}
	}

	protected void onItemsLoaded(final Node rootItem, boolean error, boolean keepSelection) {
		// The fragment may have been detached while the listing ran; its views and getResources()
		// are not usable then, so the result is dropped.
		if(!isAdded()){
			return;
		}

		// The permission check can prompt the user after a listing; its result is not used here.
		checkStoragePermission(1);
		this.setProgressVisible(false);
		this.onSelectionToggled(true);
		int folderCount = 0, fileCount = 0;
		if(rootItem != null){

			FileItem rootFileItem = (FileItem)rootItem;
			// With children present, refreshList sorts them and scrolls to the top. With none, the
			// empty view is shown and the old child views are dropped so stale rows of the
			// previous folder do not stay on screen.
			if(rootFileItem.countChildren(true) > 0){
				emptyContainer.setVisibility(View.GONE);
				refreshList(0);
			}else{
				emptyContainer.setVisibility(View.VISIBLE);

				emptyText.setText(R.string.explorer_msg_folder_empty);
				emptyImage.setImageResource(R.drawable.ic_empty_folder);

				if(viewMode == ViewMode.BIGICON){
					gridView.removeAllViewsInLayout();
					gridView.invalidate();
				}else if(viewMode == ViewMode.DETAIL){
					listView.removeAllViewsInLayout();
					listView.invalidate();
				}
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
			// Both counts stay 0 when no root arrived.
			folderCount = rootFileItem.getFolderCount(true);
			fileCount = rootFileItem.getFileCount(true);
		}

		// The path callback hears about the loaded path only when a root exists.
		if(pathCallback != null && rootItem != null){//此处路径读取完成。
			pathCallback.onPath(rootItem.getPath());
		}

		onItemsUpdated();

		// Counts are formatted with Locale.US grouping, so 1200 folders become "1,200", and the
		// plural form is chosen from the raw count. In paste mode the paste hint replaces the
		// counts.
		if(!isPasteMode()){
			String folderCountString = NumberFormat.getNumberInstance(Locale.US).format(folderCount);
			String fileCountString = NumberFormat.getNumberInstance(Locale.US).format(fileCount);
			String desc_folder = getResources().getQuantityString(R.plurals.status_bar_desc_folder, folderCount, folderCountString);
			String desc_file = getResources().getQuantityString(R.plurals.status_bar_desc_file, fileCount, fileCountString);
			String status = String.format("%s %s", desc_folder, desc_file);

			statusBarText.setText(status);
		}else{
			onPasteModeChanged();
			statusBarText.setText(getString(R.string.paste_menu_desc));
		}

		progressBar.setVisibility(View.GONE);
		if(error){
			// A load that reports an error leaves select mode after the status has been updated.
			setSelectMode(false);
		}
	}

	/**
	 * Puts key into the search-empty message and colours the first occurrence of key in the
	 * result. For a text such as "No results for cat" with key "cat", the span covers indices 15
	 * to 18.
	 */
	protected void showEmptySearch(String key){
		String source = String.format(getResources().getString(R.string.search_result_empty_msg), key);
		int keyStartIndex = source.indexOf(key);
		int keyEndIndex = keyStartIndex + key.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(source);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_mode_status_count)), keyStartIndex, keyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		emptyText.setText(builder);
	}

	public void updateStatusBar(){
		// Nothing happens without a root or in paste mode; paste mode keeps its hint text in the
		// status bar.
		Node rootItem = filePresenter.getRootItem();
		if(rootItem == null || this.isPasteMode()){
			return;
		}

		FileItem fileItem = (FileItem)rootItem;
		if(!searchMode){
			// An empty folder shows the empty view and the plural strings for 0 folders and 0
			// files.
			if(fileItem.countChildren(true) == 0){
				emptyContainer.setVisibility(View.VISIBLE);

				emptyText.setText(R.string.explorer_msg_folder_empty);
				emptyImage.setImageResource(R.drawable.ic_empty_folder);

				String desc_folder = getResources().getQuantityString(R.plurals.status_bar_desc_folder, 0, "0");
				String desc_file = getResources().getQuantityString(R.plurals.status_bar_desc_file, 0, "0");
				String status = String.format("%s %s", desc_folder, desc_file);

				statusBarText.setText(status);
			}else{
				emptyContainer.setVisibility(View.GONE);
				// Files are derived as total selected minus selected folders, e.g. 5 checked with
				// 2 folders gives 2 folders and 3 files.
				int count = adapter.getSelectedCount();

				int folderCount = adapter.getSelectedFolderCount();
				int fileCount = count - folderCount;
				showSelectionStatus(folderCount, fileCount);
			}
		}else{
			// In search mode an empty result shows the search-empty message built from the
			// adapter's filter text; a non-empty result only updates the selection counts.
			if(fileItem.getChildCount() == 0){
				emptyContainer.setVisibility(View.VISIBLE);
				showEmptySearch(adapter.getFilterText());
				emptyImage.setImageResource(R.drawable.ic_empty_search);
			}else{
				int count = adapter.getSelectedCount();

				int folderCount = adapter.getSelectedFolderCount();
				int fileCount = count - folderCount;
				showSelectionStatus(folderCount, fileCount);
			}
		}
	}

	protected void updateSelectionStatus(int newFolderCount, int newFileCount){
		// With nothing selected the status falls back to totals: folder and file counts of the
		// root outside search, or the result count in search mode. Paste mode leaves the text
		// untouched.
		if(newFolderCount == 0 && newFileCount == 0){
			if(!isPasteMode()){
				Node rootItem = filePresenter.getRootItem();
				if(!searchMode){
					// Totals are shown only when the root node itself is not marked selected.
					if(rootItem != null && rootItem instanceof FileItem && !((FileItem)rootItem).isSelected()){
						int folderCount = ((FileItem)rootItem).getFolderCount(true);
						int fileCount = ((FileItem)rootItem).getFileCount(true);
						String folderCountString = NumberFormat.getNumberInstance(Locale.US).format(folderCount);
						String fileCountString = NumberFormat.getNumberInstance(Locale.US).format(fileCount);
						String desc_folder = getResources().getQuantityString(R.plurals.status_bar_desc_folder, folderCount, folderCountString);
						String desc_file = getResources().getQuantityString(R.plurals.status_bar_desc_file, fileCount, fileCountString);
						String status = String.format("%s %s", desc_folder, desc_file);
						statusBarText.setText(status);
					}
				}else if(rootItem != null && rootItem instanceof FileItem){
					int resultCount = ((FileItem)rootItem).getChildCount();
					String counter = NumberFormat.getNumberInstance(Locale.US).format(resultCount);
					String result_desc = getResources().getQuantityString(R.plurals.search_result_desc, resultCount, counter);
					statusBarText.setText(result_desc);
				}
			}
		}else{
			// Any selection shows the selected counts instead of totals.
			showSelectionStatus(newFolderCount, newFileCount);
		}
	}

	/**
	 * Builds "folders files" text from two plural strings and colours both numbers.
	 */
	protected void showSelectionStatus(int folderCount, int fileCount){
		String folderCountString = NumberFormat.getNumberInstance(Locale.US).format(folderCount);
		String fileCountString = NumberFormat.getNumberInstance(Locale.US).format(fileCount);
		String desc_folder = getResources().getQuantityString(R.plurals.explorer_msg_file_selected_folder, folderCount, folderCountString);
		String desc_file = getResources().getQuantityString(R.plurals.explorer_msg_file_selected_file, fileCount, fileCountString);
		String status = String.format("%s %s", desc_folder, desc_file);

		int folderStartIndex = status.indexOf(folderCountString);
		int folderEndIndex = folderStartIndex + folderCountString.length();

		// The file number is searched only after the folder number, so equal counts such as 2
		// folders and 2 files colour two different spans.
		int fileStartIndex = status.indexOf(fileCountString, folderEndIndex);
		int fileEndIndex = fileStartIndex + fileCountString.length();

		SpannableStringBuilder builder = new SpannableStringBuilder(status);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_mode_status_count)), folderStartIndex, folderEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_mode_status_count)), fileStartIndex, fileEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		statusBarText.setText(builder);
	}

	/**
	 * Turns an error code into its message resource through ErrorCodes and shows it like any path
	 * error.
	 */
	protected void showErrorByCode(int errorCode, String path, boolean keepSelection, boolean scrollToParent){
		String errorString = getString(ErrorCodes.getErrorMessageId(errorCode));
		showPathError(errorString, path, keepSelection, scrollToParent);
	}
	
	
	protected void showPathError(String errorString, String path, boolean keepSelection, boolean scrollToParent){
		// Walks up from the failed path to the nearest existing folder or "/", e.g. "/a/b/c" with
		// /a/b missing but /a present ends at "/a"; that folder is handed to the error dialog's
		// callback.
		String realPath = FormatUtil.getParentPath(path, File.separatorChar);
		boolean defaultCheckValue = true;
		while(defaultCheckValue){
			if(realPath.equals("/") || FileUtil.fileExists(realPath)){
				break;
			}
			realPath = FormatUtil.getParentPath(realPath, File.separatorChar);
		}
		setProgressVisible(false);

		// permission이 하나라도 없으면 거부대화창 띄어준다.
		if(!checkStoragePermission(1)){
			showErrorDialog(getString(R.string.dialog_error_title), errorString, realPath);
		}

		// keepSelection true leaves select mode; scrollToParent is not read here.
		if(keepSelection){
			setSelectMode(false);
		}
	}

	public void setProgressVisible(boolean visible){
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Hook called after the items of a folder are loaded.
	 */
	protected void onItemsUpdated(){

	}

	/**
	 * appendSeparator adds a separator only when needed, so "/sdcard" and "New" give
	 * "/sdcard/New". The callback receives operation code 2, where renameFile passes 1.
	 */
	protected void createFolder(String name){
		String currentPath = filePresenter.getCurrentPath();
		currentPath = FormatUtil.appendSeparator(currentPath, File.separatorChar);
		String targetPath = currentPath + name;

		FileOperationCallback callback = new FileOperationCallback(this, targetPath, 2);
		filePresenter.createFolder(targetPath, callback);
	}


	public boolean isSelectMode(){
		return selectMode;
	}

	public void onNewFolderClicked(){
		String path = filePresenter.getCurrentPath();

		// Checks run in order: a path that cannot be written shows a toast, a legacy external SD
		// path shows an error dialog, and a path reached through the document API needs a granted
		// tree uri.
		if(!FileUtil.canWriteToPath(path)){
			Toast.makeText(getActivity(), R.string.error_cannot_write_folder, Toast.LENGTH_SHORT).show();
		}else if(FileUtils.isWritableOnLegacyExtSd(path)){
			showSdCardWriteError(getString(R.string.explorer_newfolder));
		}else{
			if(FileUtils.canWriteViaSaf(path)){
				Uri uri = DocumentFileOps.getDocumentUri(getActivity(), path);
				// No granted tree uri for the path: the write-permission dialog is shown and no
				// folder dialog follows.
				if(uri == null){
					showWritePermissionError();
					return;
				}
				// The uri is handed to the presenter only when it is a SearchUriTask.
				if(filePresenter instanceof SearchUriTask){
					((SearchUriTask)filePresenter).setTreeUri(uri);
				}
			}

			// The name dialog opens only when storage permissions are already held; the presenter
			// picks the suggested name from the resource name lists and the prefix.
			if(!checkStoragePermission(2)){
				showNewFolderDialog(filePresenter.pickUniqueNameFromCandidates(birdFolderNames, suggestStopFolderNames, birdFakeFolderNames, stopFolderNames, newFolderLastName, newFolderPrefix));
			}
		}
	}

	protected void showPermissionRequestDialog(){
		// Replaces any earlier notice dialog under the same tag. executePendingTransactions makes
		// the dialog present before the method returns, and any failure while adding it is
		// ignored.
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment requestPermissionDialog = getFragmentManager().findFragmentByTag(permissionDialogTag);
		if(requestPermissionDialog != null){
			fm.remove(requestPermissionDialog);
		}
		LollipopNoticeDialog dialog = LollipopNoticeDialog.newInstance(new OverlayPermissionListener(this));
		dialog.setTargetFragment(this, 0);
		try{
			fm.add(dialog, permissionDialogTag).commitAllowingStateLoss();
			getFragmentManager().executePendingTransactions();
		}catch(Exception e){}

	}

	@TargetApi(21)
	protected void requestSdCardAccess(){
		// The floating window starts before the tree picker. The result arrives under
		// requestOpenTree, and a granted tree then refreshes the listing.
		FloatingWindow.startFloating(getActivity(), FloatingWindow.class);
		Intent flagIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		// Routes a granted tree back to onRefresh; onActivityResult clears refreshCallback after
		// handling requestOpenTree.
		this.refreshCallback = this;
		startActivityForResult(flagIntent, requestOpenTree);
	}

	@Override
	public void onRefresh(){
		// Reloads the shown folder; outside paste mode this also leaves select mode.
		refreshFolder(false);
	}


	protected void checkSdCardAccess(String path){
		// Acts only on the external SD card root itself, and only when no document uri is granted
		// for it yet; the user is then asked through the notice dialog.
		if(FileUtils.canWriteViaSaf(path)){
			File sdCardFile = FileUtil.getExternalSdCardFile();
			if(sdCardFile != null && FileUtil.isSamePath(sdCardFile.getAbsolutePath(), path)){
				Uri uri = DocumentFileOps.getDocumentUri(getActivity(), path);
				if(uri == null){
					showPermissionRequestDialog();
				}
			}
		}
	}

	protected void showWritePermissionError(){
		// OK/cancel dialog whose positive button uses the lollipop title text;
		// PermissionFailCallback handles the choice.
		showBaseDialog(getString(R.string.error), getString(R.string.dialog_permission_error), 0, new PermissionFailCallback(this), ButtonType.OK_CANCEL.getValue(), R.string.dialog_lollipop_positive_title, R.string.ok);
	}

	public void onDeleteClicked() {
		List selectedItems = adapter.getCheckedPositions();
		if(selectedItems == null || selectedItems.isEmpty()){
			return;
		}
		String title = getActivity().getString(R.string.dialog_delete_confirm_title);
		// The confirmation count uses Locale.US grouping, e.g. 1234 items reads "1,234". The
		// dialog only asks; DeleteConfirmCallback reacts to the answer.
		String count = NumberFormat.getNumberInstance(Locale.US).format(selectedItems.size());
		String message = String.format(getActivity().getString(R.string.dialog_delete_confirm_message), count);
		showBaseDialog(title, message, 0, new DeleteConfirmCallback(this), ButtonType.YES_NO.getValue());
	}

	public void startPasteMode(boolean isCopy){
		pasteMode = true;
		pasteIsCopy = isCopy;
		// Positions are turned into nodes of the current root now, because setSelectMode(false)
		// below clears the adapter's checks and the positions would be lost.
		selectedItems.clear();
		List selectedPositions = adapter.getCheckedPositions();
		for(Integer positionInteger : (List<Integer>)selectedPositions){
			int position = positionInteger;
			Node fileItem = filePresenter.getRootItem().getChild(position);
			selectedItems.add(fileItem);
		}
		pasteMenuView.setVisibility(View.VISIBLE);
		setSelectMode(false);
		onPasteModeChanged();
	}

	protected void onPasteModeChanged(){

	}

	public void exitPasteMode(){
		// pasteMode is cleared before updateStatusBar, which returns early while paste mode is on.
		pasteMode = false;
		pasteMenuView.setVisibility(View.GONE);
		updateStatusBar();
		setSelectMode(false);
	}

	public void onRenameClicked() {
		List selectedItems = adapter.getCheckedPositions();
		// Rename needs exactly one checked item.
		if(selectedItems == null || selectedItems.size() != 1){
			return;
		}
		Node rootItem = filePresenter.getRootItem();
		Node item = rootItem.getChild((Integer)selectedItems.get(0));
		FileItem fileItem = (FileItem)item;
		// The write check is skipped for archives and for items inside an archive.
		if(!fileItem.isArchive() && !fileItem.isInArchive() && !FileUtil.canWriteToPath(fileItem.getPath())){
			Toast.makeText(getActivity(), R.string.error_cannot_write, Toast.LENGTH_SHORT).show();
			return;
		}
		if(FileUtils.isWritableOnLegacyExtSd(fileItem.getPath())){
			showSdCardWriteError(getString(R.string.dialog_rename_title));
		}else if(FileUtils.canWriteViaSaf(fileItem.getPath())){
			Uri uri = DocumentFileOps.getDocumentUri(getActivity(), fileItem.getPath());
			if(uri == null){
				showWritePermissionError();
				return;
			}
			if(filePresenter instanceof SearchUriTask){
				((SearchUriTask)filePresenter).setTreeUri(uri);
			}
		}
		String oldName = fileItem.getName();
		String parentPath = FormatUtil.getParentPath(fileItem.getPath(), File.separatorChar);
		// Folders get their whole name pre-selected in the dialog, files only the name part
		// (SELECT_NAME).
		boolean enableDialogSelect = fileItem.isFolder();
		SelectMode selectMode = enableDialogSelect ? SelectMode.SELECT_ALL : SelectMode.SELECT_NAME;
		// Name length is limited except on the external SD card and USB paths.
		boolean limitLength = !FileUtil.isExternalSdCardPath(fileItem.getPath()) && !FileUtil.isUsbPath(fileItem.getPath());
		showRenameDialog(new RenameCallback2(this, enableDialogSelect, oldName, parentPath), oldName, selectMode, limitLength);
	}

	protected void refreshViewMode() {
		// Child views of both views are dropped so rows laid out for the old mode are not reused;
		// the scroll goes back to the top before the adapter learns the new mode.
		listView.removeAllViewsInLayout();
		listView.invalidate();
		gridView.removeAllViewsInLayout();
		gridView.invalidate();
		scrollToPosition(0);
		if(viewMode == ViewMode.DETAIL){
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else if(viewMode == ViewMode.BIGICON){
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		adapter.setViewMode(viewMode);
	}

	public boolean setViewMode(ViewMode newViewMode){
		boolean result = true;
		// Returns false when the mode is unchanged, so onZoomChanged starts scaling only on a real
		// switch. A change is stored as the enum ordinal with a synchronous commit.
		if(viewMode == newViewMode){
			result = false;//no change
		}else{
			viewMode = newViewMode;

			refreshViewMode();

			preferences.edit().putInt(getActivity().getString(R.string.key_view_mode), viewMode.ordinal()).commit();
		}
		return result;
	}

	protected void showNotifyChangeExtDialog(String parentPath, String oldName, String newName){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment renameConfirmDialog = getFragmentManager().findFragmentByTag(notifyChangeExtDialogTag);
		if(renameConfirmDialog != null){
			fm.remove(renameConfirmDialog);
		}

		// Yes/no dialog whose ConfirmRenameListener carries the parent path and both names, so the
		// rename can still run after confirmation.
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(getActivity().getString(R.string.dialog_rename_title), getActivity().getString(R.string.dialog_rename_ext_notify_message), 0, new ConfirmRenameListener(this, parentPath, oldName, newName), ButtonType.YES_NO.getValue(), 0, 0);
		dialog.setTargetFragment(this, 0);
		fm.add(dialog, notifyChangeExtDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	protected void renameFile(String parentPath, String oldName, String newName) {
		// Example: parent "/sdcard/Docs", old "a.txt", new "b.txt" give "/sdcard/Docs/a.txt" and
		// "/sdcard/Docs/b.txt"; the callback is keyed to the old path with operation code 1.
		String oldPath = FormatUtil.appendSeparator(parentPath, File.separatorChar) + oldName;
		String newPath = FormatUtil.appendSeparator(parentPath, File.separatorChar) + newName;
		FileOperationCallback callback = new FileOperationCallback(this, oldPath, 1);
		filePresenter.renameFile(oldPath, newPath, callback);
	}

	public void onPropertyClicked() {
		List selectedItems = adapter.getCheckedPositions();
		if(selectedItems == null || selectedItems.isEmpty()){
			return;
		}
		ArrayList fileItems = new ArrayList(selectedItems.size());
		boolean onlyArchiveFiles = true;
		for(Object positionInteger : selectedItems){
			int position = (Integer)positionInteger;
			Node item = filePresenter.getRootItem().getChild(position);
			fileItems.add((FileItem)item);
			// Because && binds tighter than ?:, the flag changes only while it is still true and
			// the item is a FileInfo; it turns false for an item inside an archive whose children
			// are not loaded, and once false it stays false.
			onlyArchiveFiles = onlyArchiveFiles && item instanceof FileInfo ? ((FileInfo)item).isInArchive() && !((FileInfo)item).isChildrenLoaded() ? false : onlyArchiveFiles : onlyArchiveFiles;
		}
		showPropertyDialog(fileItems, onlyArchiveFiles);
	}

	protected void showPropertyDialog(ArrayList fileItems, boolean onlyArchiveFiles){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment propertyDialog = getFragmentManager().findFragmentByTag(propertyDialogTag);
		if(propertyDialog != null){
			fm.remove(propertyDialog);
		}
		// The dialog receives the presenter's hidden-file setting along with the items.
		FilePropertyDialog dialog = FilePropertyDialog.newInstance(fileItems, filePresenter.isShowHidden(), onlyArchiveFiles);
		dialog.setTargetFragment(this, 0);
		dialog.show(fm, propertyDialogTag);
	}

	public void onShareClicked(){
		List selectedIndice = adapter.getCheckedPositions();
		if(selectedIndice == null || selectedIndice.isEmpty()){
			return;
		}
		String mimeTypePrevious = "";
		ArrayList result = new ArrayList();
		for(Object object : selectedIndice){
			int index = (Integer)object;
			FileItem fileItem = (FileItem)filePresenter.getRootItem().getChild(index);
			if(!fileItem.isFolder()){
				Uri uri = Uri.fromFile(new File(fileItem.getPath()));
				// The extension is taken from the lower-cased uri string, so "Photo.JPG" resolves
				// the same as "photo.jpg".
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString().toLowerCase(Locale.ENGLISH)));
				if(mimeType != null){
					if(!mimeTypePrevious.isEmpty()){
						if(mimeTypePrevious.compareTo(mimeType) != 0){
							mimeType = "*/*";
						}else{
							mimeType = mimeTypePrevious;
						}
					}
				}else{
					mimeType = "*/*";
				}
				result.add(uri);
				mimeTypePrevious = mimeType;
			}else{
				// Any folder in the selection ends the share with nothing sent.
				return;
			}
		}
		Intent intent = new Intent();
		// One file is sent with ACTION_SEND and a single stream; several files use
		// ACTION_SEND_MULTIPLE with a list of streams.
		if(result.size() == 1){
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, (Parcelable)result.get(0));
		}else{
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, result);
		}
		intent.setType(mimeTypePrevious);
		startActivity(Intent.createChooser(intent, getString(R.string.export_title)));
	}

	protected void deleteSelectedItems() {
		List selectedItems = adapter.getCheckedPositions();
		List deleteItemList = new ArrayList(selectedItems.size());
		//폰 폴더는 SD카드와 OTG는 기술적문제로 삭제 불가능하다.
		for(Object positionInteger : selectedItems){
			int position = (Integer)positionInteger;
			Node fileItem = filePresenter.getRootItem().getChild(position);
			// Items for which isWritableOnLegacyExtSd is true are left out of the delete list.
			if(!FileUtils.isWritableOnLegacyExtSd(fileItem.getPath())){
				deleteItemList.add(fileItem);
			}
		}

		// Nothing is sent to the presenter when every item was left out. The current path falls
		// back to "" for the delete callback.
		if(!deleteItemList.isEmpty()){
			String currentPath = filePresenter != null && filePresenter.getCurrentPath() != null ? filePresenter.getCurrentPath() : "";
			this.taskId = filePresenter.deleteFiles(deleteItemList, new DeleteCallback(this, deleteItemList, currentPath));
		}
	}

	public void deleteItem(Node node){
		List selectedItems = new ArrayList(1);
		selectedItems.add(node);
		// A node from any folder can be deleted; its parent path is given to the callback as the
		// folder concerned.
		String currentPath = FormatUtil.getParentPath(node.getPath(), File.separatorChar);
		this.taskId = filePresenter.deleteFiles(selectedItems, new DeleteCallback(this, selectedItems, currentPath));
	}

	public boolean setSelectMode(boolean isSelectMode){
		boolean result;
		// Returns whether the mode changed. A change also flips menu visibility and clears all
		// checks, so callers that need the checked positions must read them first, as
		// startPasteMode does.
		if(selectMode == isSelectMode){
			result = false;//no change
		}else{
			selectMode = isSelectMode;

			setMenuVisibility(selectMode);

			adapter.clearSelection();
			adapter.setSelectable(selectMode);
			adapter.notifyDataSetChanged();
			result = true;
		}
		return result;
	}

	public com.dorvira.example.dialog.ProgressDialogFragment showProgressDialog(String text, String message, int icon){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment progressDialog = getFragmentManager().findFragmentByTag(progressDialogTag);
		if(progressDialog != null){
			fm.remove(progressDialog);
		}

		// The shared progressDismissCallback is used here and reattached in restoreProgressDialog,
		// so a recreated dialog reports to the same handler.
		ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(text, message, icon, progressDismissCallback);
		dialog.setTargetFragment(this, 0);
		fm.add(dialog, progressDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
		return dialog;
	}

	public void showErrorDialog(String title, String message, String onClickRemain){
		// Empty title or message are replaced by default texts. The path is passed to
		// RenameCallback, which the OK button reports to.
		if(title.isEmpty()){
			title = getString(R.string.dialog_error_title);
		}
		if(message.isEmpty()){
			message = getString(R.string.dialog_unknown_error_message);
		}
		showBaseDialog(title, message, 0, new RenameCallback(this, onClickRemain), ButtonType.OK.getValue());
	}

	private void showNewFolderDialog(String defaultName){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment newFolderDialog = getFragmentManager().findFragmentByTag(newFolderDialogTag);
		if(newFolderDialog != null){
			fm.remove(newFolderDialog);
		}
		// New folder names always get the whole name selected and the length limit on.
		EditDialogFragment dialog = EditDialogFragment.newInstance(getActivity().getString(R.string.dialog_newfolder_title), getActivity().getString(R.string.dialog_newfolder_message), 0, newFolderListener, defaultName, SelectMode.SELECT_ALL.getValue(), true);
		dialog.setTargetFragment(this, 0);
		fm.add(dialog, newFolderDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	private void showRenameDialog(InputDialogCallback listener, String default_value, SelectMode selectMode, boolean limitNameLength) {
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment renameDialog = getFragmentManager().findFragmentByTag(renameDialogTag);
		if(renameDialog != null){
			fm.remove(renameDialog);
		}

		// The edit dialog reports to the given listener; restoreRenameDialog builds a new
		// RenameCallback2 from the saved bundle after recreation.
		EditDialogFragment renameEditDialog = EditDialogFragment.newInstance(getActivity().getString(R.string.dialog_rename_title), getActivity().getString(R.string.dialog_rename_message), 0, listener, default_value, selectMode.getValue(), limitNameLength);
		renameEditDialog.setTargetFragment(this, 0);
		fm.add(renameEditDialog, renameDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	final void showErrorAfterEdit(String message, String default_value, int error, ConfirmListener listener, int button){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		// A separate tag lets this message sit above an open edit dialog; the restore methods
		// reattach a PickNameListener to it.
		Fragment errorDialog = getFragmentManager().findFragmentByTag(errorAfterEditDialogTag);
		if(errorDialog != null){
			fm.remove(errorDialog);
		}

		MessageDialogFragment dialog = MessageDialogFragment.newInstance(message, default_value, error, listener, button, 0, 0);
		dialog.setTargetFragment(this, 0);
		fm.add(dialog, errorAfterEditDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	protected void dismissBaseDialog() {
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment old_baseDialog = getFragmentManager().findFragmentByTag(baseDialogTag);
		// The dialog is cancelled before it is dismissed, so its cancel handling runs first.
		if(old_baseDialog != null && old_baseDialog instanceof DialogFragment){
			fm.remove(old_baseDialog);
			if(((DialogFragment)old_baseDialog).getDialog() != null){
				((DialogFragment)old_baseDialog).getDialog().cancel();
			}
			((DialogFragment)old_baseDialog).dismiss();
		}
	}

	public void showBaseDialog(String message, String default_value, int error, ConfirmListener listener, int button){
		// Same as the full overload with 0 for both button text ids, which leaves the dialog's own
		// button texts.
		showBaseDialog(message, default_value, error, listener, button, 0, 0);
	}

	public void showBaseDialog(String message, String default_value, int error, ConfirmListener listener, int button, int positiveButtonTextId, int negativeButtonTextId){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		// Only one base dialog exists at a time; a new one replaces the old under baseDialogTag.
		Fragment baseDialog = getFragmentManager().findFragmentByTag(baseDialogTag);
		if(baseDialog != null){
			fm.remove(baseDialog);
		}
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(message, default_value, error, listener, button, positiveButtonTextId, negativeButtonTextId);
		dialog.setTargetFragment(this, 0);
		fm.add(dialog, baseDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	public void dismissCheckDialog(){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment checkDialogFragment = getFragmentManager().findFragmentByTag(checkDialogTag);
		if(checkDialogFragment != null && checkDialogFragment instanceof DialogFragment){
			fm.remove(checkDialogFragment);
			if(((DialogFragment)checkDialogFragment).getDialog() != null){
				((DialogFragment)checkDialogFragment).getDialog().cancel();
			}
			((DialogFragment)checkDialogFragment).dismiss();
		}
	}

	protected void showCheckDialog(String title, String message, int error, CheckDialogListener callback, int buttonMode, int positiveButtonTextId, int negativeButtonTextId, boolean isToCheck, boolean showCheckBox, String checkString, boolean enableForce){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment checkDialogFragment = getFragmentManager().findFragmentByTag(checkDialogTag);
		if(checkDialogFragment != null){
			fm.remove(checkDialogFragment);
		}
		// While a progress dialog is showing, the MainActivity host is marked busy.
		ProgressDialogFragment progressDialog = (ProgressDialogFragment)getFragmentManager().findFragmentByTag(progressDialogTag);
		Activity activity = getActivity();
		if(progressDialog != null && activity != null && activity instanceof MainActivity){
			((MainActivity)activity).busy = true;
		}
		CheckDialogFragment dialog = CheckDialogFragment.newInstance(title, message, error, callback, buttonMode, positiveButtonTextId, negativeButtonTextId, isToCheck, showCheckBox, checkString, enableForce);
		dialog.setTargetFragment(this, 0);
		fm.add(dialog, checkDialogTag).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}

	public void scrollToName(String name){
		// A name that is not found scrolls to the top.
		int index = this.filePresenter.indexOfName(name, false);
		if(index != -1){
			scrollToPosition(index);
		}else{
			scrollToPosition(0);
		}
	}

	/**
	 * Uses {@link #viewMode} to determine the type of view to scroll(list view
	 * or grid view).<BR/>
	 * same as scrollToPosition(position, 0);
	 * 
	 * @param position
	 *           index of the item to scroll to
	 * @see #scrollToName
	 */
	public void scrollToPosition(int position){
		scrollToPosition(position, 0);
	}

	/**
	 * Uses viewMode to determine the type of view to scroll(list view or grid
	 * view).
	 * 
	 * @param position
	 *           index of the item to scroll to
	 * @param offset
	 *           The pixel offset from the top of the list view. The grid view
	 *           ignores it.
	 */
	public void scrollToPosition(final int position, final int offset){
		// A view mode other than DETAIL or BIGICON scrolls nothing.
		if(viewMode == ViewMode.DETAIL){
			listView.setSelectionFromTop(position, offset);
		}else if(viewMode == ViewMode.BIGICON){
			gridView.setSelection(position);
		}
	}

	/**
	 * Reloads the list (or grid) with the current sort order and scrolls to the
	 * given position.
	 */
	public void refreshList(int position) {
		// The visible view is emptied, the presenter is sorted before the adapter is notified so
		// it reads the new order, and checks are cleared before scrolling.
		if(viewMode == ViewMode.BIGICON){
			gridView.removeAllViewsInLayout();
			gridView.invalidate();
		}else if(viewMode == ViewMode.DETAIL){
			listView.removeAllViewsInLayout();
			listView.invalidate();
		}
		filePresenter.sortBy(sortType, sortAscending);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		scrollToPosition(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps the presenter and the running tasks across configuration
		// changes; savedInstanceState is non-null only when the fragment is rebuilt from saved
		// state.
		setRetainInstance(true);
		vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		preferences = getActivity().getSharedPreferences(getString(R.string.shared_preference_name), Context.MODE_PRIVATE);
		backStack = new BackStack();

		if(savedInstanceState != null){
			Logger.log("ExplorerFragment", "onCreate with savedInstanceState.");
			restoreState(savedInstanceState);

		}else{
			Logger.log("ExplorerFragment", "onCreate");
			selectMode = false;

			String home_path_key = getString(R.string.key_start_type);
			String startType = preferences.getString(home_path_key, getString(R.string.default_value_start_type));
			String home_path = getString(R.string.key_home_path);
			homePath = preferences.getString(home_path, FileUtil.getInternalStoragePath());
			// The default start type opens the home path, any other start type opens the last
			// visited path.
			if(startType.compareTo(getString(R.string.default_value_start_type)) == 0){
				// the home folder is gone: fall back to its nearest existing parent
				if(!FileUtil.fileExists(homePath)){
					// Walks up from the missing home folder until a folder exists, "/" is reached,
					// or getParentPath returns an empty string.
					String parentPath = FormatUtil.getParentPath(homePath, File.separatorChar);

					boolean defaultCheckValue = true;
					while(defaultCheckValue){
						if(parentPath.equals("/") || FileUtil.fileExists(parentPath)){
							break;
						}
						parentPath = FormatUtil.getParentPath(parentPath, File.separatorChar);
						if(parentPath.isEmpty()){
							break;
						}
					}
					boolean writePermission = PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
					boolean readPermission = PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
					// The stored home path is replaced only when both storage permissions are
					// held; without them the missing home path stays as it is.
					if(writePermission && readPermission){
						homePath = parentPath;
						preferences.edit().putString(home_path, parentPath).commit();
					}
				}
				defaultPath = homePath;
			}else{
				String last_path_key = getActivity().getString(R.string.key_last_path);
				defaultPath = preferences.getString(last_path_key, FileUtil.getInternalStoragePath());
			}
			if(!defaultPath.isEmpty()){
				defaultPath = defaultPath;
			}else{
				defaultPath = FileUtil.getInternalStoragePath();
			}

			selectMode = false;
			String view_mode_key = getActivity().getString(R.string.key_view_mode);
			int view_mode = preferences.getInt(view_mode_key, ViewMode.DETAIL.ordinal());
			// A stored ordinal at or above RESERVED leaves viewMode unchanged.
			if(view_mode < ViewMode.RESERVED.ordinal()){
				viewMode = ViewMode.values()[view_mode];
			}
		}

		interpolator = AnimationUtils.loadInterpolator(getActivity().getApplicationContext(), android.R.interpolator.anticipate_overshoot);
		dragViews = new ArrayList();
		this.selectedItems = new ArrayList();
		pasteIsCopy = false;

		String sortTypeKey = getString(R.string.key_sort_type);
		int type = preferences.getInt(sortTypeKey, SortType.NAME.ordinal());
		// A stored sort type at or above RESERVED falls back to NAME.
		if(type < SortType.RESERVED.ordinal()){
			sortType = SortType.values()[type];
		}else{
			sortType = SortType.NAME;
		}
		String sortAscendingKey = getString(R.string.key_sort_ascending);
		sortAscending = preferences.getBoolean(sortAscendingKey, true);
		String hiddenFileKey = getString(R.string.key_hidden_file);
		showHiddenFiles = preferences.getBoolean(hiddenFileKey, false);
		String vibrate_key = getString(R.string.key_select_mode_use_vibrator);
		useVibrator = preferences.getBoolean(vibrate_key, true);
		String background = preferences.getString(getString(R.string.key_list_background), getString(R.string.default_value_setting_background));
		useBackground = true;
		if(background.compareTo(getString(R.string.default_value_setting_background)) == 0){
			useBackground = false;
		}
		// The final value is true exactly when the preference differs from its default and the
		// background file exists.
		useBackground = !background.equals(getString(R.string.default_value_setting_background)) ? true : false;
		if(useBackground == true && !FileUtil.fileExists(AppPaths.getBackgroundDir())){
			useBackground = false;
		}

		// The presenter is created only once; a retained instance keeps the existing one and its
		// callback.
		if(filePresenter == null){
			filePresenter = new FilePresenter();
			filePresenter.setCallback(new SelectionCallback(this));
		}

		if(resultListener != null){
			resultListener.onCategorySelected(filePresenter);
		}
		filePresenter.setShowHidden(showHiddenFiles);
		adapter = new FileListAdapter(getActivity(), filePresenter);
		// Name lists and prefix fed to pickUniqueNameFromCandidates when a new folder name is
		// suggested; reloadLocaleResources reloads the lists after a language change.
		birdFolderNames = getResources().getStringArray(R.array.bird_foldername);
		suggestStopFolderNames = getResources().getStringArray(R.array.suggest_stop_foldername);
		birdFakeFolderNames = getResources().getStringArray(R.array.bird_fake_foldername);
		stopFolderNames = getResources().getStringArray(R.array.stop_foldername);
		newFolderLastName = getString(R.string.newfolder_last_name);
		newFolderPrefix = getString(R.string.newfolder_prefix);
		// Dialogs are rebound only now, once the presenter they query exists.
		if(savedInstanceState != null){
			// Dialog restoration needs filePresenter, since restoreCheckDialog looks up the task
			// by taskId.
			restoreDialogs(savedInstanceState);
		}
	}

	public void setAdapter(FileListAdapter adapter){
		// The same instance is ignored; a new adapter is attached to whichever views already
		// exist.
		if(this.adapter == null || this.adapter != adapter){
			this.adapter = adapter;
			if(listView != null){
				this.listView.setAdapter(adapter);
			}
			if(gridView != null){
				this.gridView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onDestroyView() {

		// The receivers registered in initViews are unregistered here, so every new view registers
		// them again.
		if(mediaMountListener != null){
			mediaMountListener.unregister(getActivity());
		}

		if(localeChangedListener != null){
			localeChangedListener.unregister(getActivity());
		}

		if(getRetainInstance()){
			// The status text is kept for a retained instance and put back by initViews when the
			// next view is built.
			savedStatusText = statusBarText.getText();
		}

		// The background bitmap is recycled with the view that shows it.
		recycleImage(backgroundImage);

		super.onDestroyView();
	}

	/**
	 * Stores the current path as the last visited path.
	 */
	public void saveLastPath(){
		// Stored with a synchronous commit; onDestroy calls it, and onCreate reads the key when
		// the start type is not the default.
		String path = filePresenter.getCurrentPath();

		String last_path_key = getActivity().getString(R.string.key_last_path);
		preferences.edit().putString(last_path_key, path).commit();
	}

	@Override
	public void onDestroy(){

		// The presenter's onInit runs before the last path is saved.
		if(filePresenter != null)
			filePresenter.onInit();

		saveLastPath();
		super.onDestroy();
	}

	/**
	 * load main background
	 */
	protected void loadBackground(){
		// In case background option is on, background image must exist.
		if(useBackground && !FileUtil.fileExists(AppPaths.getBackgroundDir())){
			useBackground = false;
		}
		// The previous bitmap is recycled before decoding. A null decode or an Error such as
		// running out of memory clears the image and shows a toast.
		if(useBackground){
			recycleImage(backgroundImage);
			try{
				Bitmap bitmap = BitmapFactory.decodeFile(AppPaths.getBackgroundDir());
				if(bitmap == null){
					backgroundImage.setImageBitmap(null);
					Toast.makeText(getActivity(), getString(R.string.error_msg_set_background), Toast.LENGTH_SHORT).show();
					return;
				}
				backgroundImage.setImageBitmap(bitmap);

				// The decoded bitmap is recycled only when the drawable ended up holding a
				// different bitmap, judged by comparing their hash codes.
				int old_hashcode = bitmap.hashCode();
				int new_hashcode = ((BitmapDrawable)backgroundImage.getDrawable()).getBitmap().hashCode();

				Log.d("ExplorerFragment", "create image." + ((BitmapDrawable)backgroundImage.getDrawable()).getBitmap());
				if(old_hashcode != new_hashcode){
					bitmap.recycle();
				}
			}catch(Error e){
				backgroundImage.setImageBitmap(null);
				Toast.makeText(getActivity(), getString(R.string.error_msg_set_background), Toast.LENGTH_SHORT).show();
			}
		}else{
			backgroundImage.setImageBitmap(null);
		}
	}

	protected View initViews(ViewGroup container){
		// Volume information and the write-check cache are refreshed for every new view.
		FileUtil.init(getActivity());
		FileUtils.resetCache();

		// When a retained instance gets a new view after the language changed, the
		// locale-dependent name lists are reloaded and the new language remembered.
		if(currentLanguage != null){
			String locale = Locale.getDefault().getLanguage();
			if(!currentLanguage.equals(locale)){
				reloadLocaleResources();

				currentLanguage = locale;
			}
		}else{
			currentLanguage = Locale.getDefault().getLanguage();
		}


		mediaMountListener = new MediaMountListener(getActivity(), this);
		localeChangedListener = new LocaleChangedListener(getActivity(), this);

		backgroundImage = (ImageView)container.findViewById(R.id.backgroup);
		listView = (DndListView)container.findViewById(R.id.dndListView);
		gridView = (DndGridView)container.findViewById(R.id.dndGridView);
		// Thumbnail loading pauses during scrolls and flings in both views.
		listView.setOnScrollListener(new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
		gridView.setOnScrollListener(new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
		loadBackground();
		emptyContainer = container.findViewById(R.id.emptyContainer);

		emptyText = (TextView)container.findViewById(R.id.tvEmptyFolder);
		emptyImage = (ImageView)container.findViewById(R.id.tvEmptyImage);

		statusBarText = (TextView)container.findViewById(R.id.tv_statusbar);
		emptyContainer.setVisibility(View.GONE);

		// Both views share the adapter and this fragment as drag, scale, click and long-click
		// listener; only one of them is visible at a time.
		listView.setAdapter(adapter);
		listView.setDragListener(this, false);
		listView.setScaleGestureListener(this);
		gridView.setAdapter(adapter);
		gridView.setDragListener(this, false);
		gridView.setScaleGestureListener(this);

		listView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);

		listView.setOnItemLongClickListener(this);
		gridView.setOnItemLongClickListener(this);

		progressBar = (ProgressBar)container.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		pasteMenuView = container.findViewById(R.id.menuPasteContainer);
		pasteMenuView.setVisibility(View.GONE);
		pasteDescView = (TextView)pasteMenuView.findViewById(R.id.tv_pasteDesc);

		cancelPasteButton = (Button)pasteMenuView.findViewById(R.id.btn_cancel);
		cancelPasteButton.setOnClickListener(this);
		pasteButton = (Button)pasteMenuView.findViewById(R.id.btn_paste);
		pasteButton.setOnClickListener(this);

		// Puts back the text saved in onDestroyView, once.
		if(savedStatusText != null){
			statusBarText.setText(savedStatusText);
			savedStatusText = null;
		}

		return container;
	}

	public TextView getStatusBarView(){
		return statusBarText;
	}

	public View getPasteContainer(){
		return pasteMenuView;
	}

	public TextView getPasteDescView(){
		return pasteDescView;
	}

	public Button getCancelButton(){
		return cancelPasteButton;
	}

	public Button getPasteButton(){
		return pasteButton;
	}

	protected int getLayoutResId() {
		return R.layout.fragment_explorer;
	}

	protected void reloadCurrentPath() {
		// Falls back to defaultPath when the presenter has no path yet, e.g. on first creation;
		// onCreateView calls this for every new view.
		String targetPath = filePresenter.getCurrentPath();
		if(targetPath == null || targetPath.isEmpty()){
			targetPath = defaultPath;// home path
		}
		filePresenter.getList(targetPath, new PathActionCallback(this, targetPath));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		RelativeLayout root = (RelativeLayout)inflater.inflate(getLayoutResId(), container, false);

		initViews(root);

		reloadCurrentPath();

		return root;
	}

	/**
	 * Left, top, right and bottom padding of the last view marked as a drop target, put back when
	 * the drag leaves it or drops.
	 */
	private int[] paddingBackup = new int[4]; 

	/**
	 * Language code seen by the last initViews; null until the first one.
	 */
	private String currentLanguage;

	/**
	 * Request codes routed by onActivityResult; code 11 starts the SD card access request.
	 */
	private final int requestPickFile = 0;
	private final int requestResult = 1;
	protected final int requestOpenTree = 10;

	/**
	 * Fixed tags let each dialog type be found, replaced and rebound after recreation.
	 */
	private final String baseDialogTag = "base_dialog";
	private final String propertyDialogTag = "property_dialog";
	private final String newFolderDialogTag = "newfolder_dialog";
	private final String renameDialogTag = "rename_dialog";

	private final String errorAfterEditDialogTag = "error_dialog_after_edit_dialog";
	private final String notifyChangeExtDialogTag = "notify_change_ext_dialog";

	protected final String checkDialogTag = "check_dialog";
	protected final String progressDialogTag = "progress_dialog";

	protected final String permissionDialogTag = "request_permission_dialog";
	protected final String storagePermissionDialogTag = "storagePermissionDescription";
	protected final String overlayPermissionDialogTag = "overlayPermissionDescription"; 

	protected void reloadLocaleResources(){
		// The date pattern is refreshed together with the name lists.
		FormatUtil.getDatePattern();
		// reload new resources
		birdFolderNames = getResources().getStringArray(R.array.bird_foldername);
		suggestStopFolderNames = getResources().getStringArray(R.array.suggest_stop_foldername);
		birdFakeFolderNames = getResources().getStringArray(R.array.bird_fake_foldername);
		stopFolderNames = getResources().getStringArray(R.array.stop_foldername);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// View mode and selectability are applied here, after the views exist.
		this.refreshViewMode();
		adapter.setSelectable(selectMode);

		setMenuVisibility(selectMode);
	}

	public FileListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.log("StateTrace", "onSaveInstanceState");

		// Saves the path, select mode, task id, view mode ordinal and back stack entries that
		// restoreState reads.
		outState.putString("currentPath", filePresenter.getCurrentPath());
		outState.putBoolean("selectMode", selectMode);
		outState.putLong("threadid", taskId);
		outState.putInt("viewmode", viewMode.ordinal());
		BackStack.BackStackInfo[] array = new BackStack.BackStackInfo[backStack.size()];
		outState.putParcelableArray("backStack", backStack.toArray());

	}


	/**
	 * Restores the state saved by {@link #onSaveInstanceState}.
	 */
	protected void restoreState(Bundle savedInstanceState){
		Logger.log("StateTrace", "restoreInstance");
		if(savedInstanceState != null){
			// The saved path is resolved to an existing folder; an empty result falls back to
			// internal storage.
			String loadPath = FileUtil.findExistingPath(savedInstanceState.getString("currentPath"));
			if(!loadPath.isEmpty()){
				defaultPath = loadPath;
			}else{
				defaultPath = FileUtil.getInternalStoragePath();
			}

			selectMode = savedInstanceState.getBoolean("selectMode");
			taskId = savedInstanceState.getLong("threadid");

			int view_mode = savedInstanceState.getInt("viewmode");
			if(view_mode < ViewMode.RESERVED.ordinal()){
				viewMode = ViewMode.values()[view_mode];
			}
			Parcelable[] suspended = savedInstanceState.getParcelableArray("backStack");
			// Saved back stack entries are pushed in array order.
			if(suspended != null){
				for(Parcelable data : suspended){
					this.backStack.push((BackStack.BackStackInfo)data);
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps during a pinch are ignored.
		if(zooming){
			return;
		}

		// In select mode only the upper-folder entry navigates; every other tap toggles the tapped
		// row's check.
		if(adapter.isSelectable()){
			FileItem selectItem = (FileItem)parent.getAdapter().getItem(position); // 파일
			if(selectItem.isUpperFolder()){
				String curPath = filePresenter.getCurrentPath();
				String nextPath = selectItem.getPath();
				// The top back stack entry is used only when its path is the current folder and
				// its view mode matches; otherwise the parent opens at the top. Either way the
				// entry is removed.
				BackStack.BackStackInfo backInfo = backStack.pop();
				if(backInfo != null && backInfo.path.compareTo(curPath) == 0 && backInfo.viewMode == viewMode.ordinal()){
					filePresenter.getList(nextPath, new PathActionCallback(this, nextPath, backInfo.position, backInfo.offset));
				}else{
					filePresenter.getList(nextPath, new PathActionCallback(this, nextPath));
				}
			}else{
				adapter.toggleCheck(view);
			}
		}else{
			FileItem selectItem = (FileItem)parent.getAdapter().getItem(position); // 파일
			String fileExtension = selectItem.getExtension().toLowerCase(Locale.ENGLISH);
			if(selectItem.isUpperFolder()){
				String curPath = filePresenter.getCurrentPath();
				String nextPath = selectItem.getPath();
				BackStack.BackStackInfo backInfo = backStack.pop();
				if(backInfo != null && backInfo.path.compareTo(curPath) == 0 && backInfo.viewMode == viewMode.ordinal()){
					filePresenter.getList(nextPath, new PathActionCallback(this, nextPath, backInfo.position, backInfo.offset));
				}else{
					filePresenter.getList(nextPath, new PathActionCallback(this, nextPath));
				}
			}else if(selectItem.isFolder()){// 폴더
				// The scroll position is remembered before opening the subfolder, so going back
				// can restore it.
				rememberBackStack(selectItem.getPath());
				filePresenter.getList(selectItem.getPath(), new PathActionCallback(this, selectItem.getPath()));
			}else if(ImageFormat.SUPPORTED_FORMATS.contains(fileExtension)){
				openImage(selectItem, "");
			}else{
				openFile(selectItem);
			}
		}
	}

	protected void rememberBackStack(String myPath){
		// The offset is the first visible child's top in pixels, e.g. -40 when the first row is
		// scrolled 40 px out of view; it is 0 when no child is laid out.
		int topPosition, topOffset;
		if(viewMode == ViewMode.BIGICON){
			topPosition = gridView.getFirstVisiblePosition();
			topOffset = gridView.getChildCount() == 0 ? 0 : gridView.getChildAt(0).getTop();
		}else{
			topPosition = listView.getFirstVisiblePosition();
			topOffset = listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop();
		}
		// before going to next path, remember position
		backStack.push(myPath, topPosition, topOffset, viewMode);
	}

	protected Class getImageViewerClass(){
		return ExampleImageViewerActivity.class;
	}

	public void openImage(FileItem fileItem, String archivePassword) {
		FileItem rootItem = (FileItem)filePresenter.getRootItem();
		ArrayList images = new ArrayList();
		// A FileInfo outside an archive is shown alone. Otherwise every supported image among the
		// root's children is collected, except FileInfo items that are not in an archive.
		if(fileItem instanceof FileInfo && !((FileInfo)fileItem).isInArchive()){
			images.add(fileItem);
		}else{
			int childCount = rootItem.getChildCount();
			for(int i = 0; i < childCount; ++i){
				FileItem child = (FileItem)rootItem.getChild(i);
				if(ImageFormat.SUPPORTED_FORMATS.contains(child.getExtension().toLowerCase(Locale.ENGLISH)) && !(child instanceof FileInfo && !((FileInfo)child).isInArchive())){
					images.add(child);
				}
			}
		}

		if(images.size() > 0){
			// Running presenter tasks are cancelled before the viewer starts.
			filePresenter.cancelAllTasks();
			// keep at most 1000 images around the selected one
			if(images.size() > 1000){
				// A window of 1000 around the chosen image is kept. With 1500 images and the
				// choice at 100, the window is 0 to 1000. With the choice at 1400, the window is
				// 500 to 1500, and the choice is passed as index 900.
				int position = images.indexOf(fileItem);
				int fromIndex = position - 500;
				int endIndex = position + 500;
				if(fromIndex < 0){
					endIndex += -fromIndex;
					fromIndex = 0;
				}else if(endIndex > images.size()){
					fromIndex -= endIndex - images.size();
					endIndex = images.size();
				}

				for(int i = endIndex, count = images.size(); i < count; ++i){
					images.remove(endIndex);
				}
				for(int i = 0; i < fromIndex; ++i){
					images.remove(0);
				}
			}

			Intent intent = new Intent(getActivity(), getImageViewerClass());
			intent.putExtra("image_folder_name", rootItem.getPath());
			intent.putParcelableArrayListExtra("image_file_infos", images);
			intent.putExtra("selected_position", images.indexOf(fileItem));

			// For FileInfo items the archive they belong to is looked up by path and passed with
			// the password; the viewer's result returns under requestResult.
			if(fileItem instanceof FileInfo){
				String zipPath = ((FileInfo)fileItem).getArchivePath();
				FileInfo item = (FileInfo)filePresenter.getItemByPath(zipPath);
				if(item != null){
					intent.putExtra("archive_info", new FileInfo(item, false));
					intent.putExtra("archive_password", archivePassword);
				}
			}
			startActivityForResult(intent, requestResult);
		}
	}

	protected void openFile(FileItem fileItem) {
		openWith(fileItem.getPath());
	}

	public void openWith(String itemPath) {
		// A path that no longer exists is ignored silently.
		if(!FileUtil.fileExists(itemPath)){
			return;
		}
		String fileName = FormatUtil.getFileName(itemPath, File.separatorChar, true);
		String fileExtension = FormatUtil.getExtension(fileName);
		if(!fileExtension.isEmpty()){
			fileExtension = fileExtension.toLowerCase(Locale.ENGLISH);
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		Uri photoURI = Uri.parse("file://" + Uri.encode(itemPath, "/"));

		// The MIME type comes from MimeTypeMap, then from MimeTypes, and finally "application/"
		// plus the extension.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
		if(mimeType == null){
			mimeType = MimeTypes.getInstance().getMimeType(fileExtension);
		}

		intent.setDataAndType(photoURI, mimeType != null ? mimeType : "application/" + fileExtension);

		ArrayList<String> appPackages = new ArrayList<String>();
		PackageManager pm = getActivity().getPackageManager();
		ResolveInfo info = pm.resolveActivity(intent, 0);
		if(info != null && info.activityInfo != null && info.activityInfo.packageName != null && info.activityInfo.packageName.equalsIgnoreCase("com.pelbetor.unziptoolextrator")){
			// setType alone would drop the file Uri, so the data is set again with the type.
			intent.setDataAndType(photoURI, "*/*");
		}else{
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			if(list != null){
				for(ResolveInfo resolveInfo : list){
					if(resolveInfo.activityInfo.packageName != null && !resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.pelbetor.unziptoolextrator")){
						appPackages.add(resolveInfo.activityInfo.packageName);
					}
				}
			}
		}
		if(appPackages.isEmpty()){
			intent.setDataAndType(photoURI, "*/*");
		}
		// A failure to start the chooser is only logged.
		try{
			startActivity(Intent.createChooser(intent, getString(R.string.open_using)));
		}catch(Exception e){
			Logger.log("error", e.toString());
		}
	}


	public void reloadCurrentFolder(boolean keepSelection) {
		FileItem rootItem = (FileItem)filePresenter.getRootItem();
		// Without a root the default path is reloaded.
		String currentPath = defaultPath;
		if(rootItem != null){
			currentPath = rootItem.getPath();
		}
		loadPath(currentPath, keepSelection, "");
	}

	protected void loadPath(String path, boolean scrollToPath, String archivePassword) {
		loadPath(path, scrollToPath, archivePassword, 0, 0);
	}

	public void loadPath(String path, boolean scrollToPath, boolean animate) {
		// With animate true, the current first visible position and its offset go along with the
		// request; otherwise both are 0.
		int topPosition = 0, topOffset = 0;
		if(animate){
			if(viewMode == ViewMode.BIGICON){
				topPosition = gridView.getFirstVisiblePosition();
				topOffset = gridView.getChildCount() == 0 ? 0 : gridView.getChildAt(0).getTop();
			}else{
				topPosition = listView.getFirstVisiblePosition();
				topOffset = listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop();
			}
		}
		loadPath(path, scrollToPath, "", topPosition, topOffset);
	}


	protected void loadPath(String path, boolean scrollToPath, String archivePassword, int topPosition, int topOffset) {
		// Checks are cleared first. Outside paste mode, select mode is then set to the value of
		// scrollToPath.
		if(selectMode)
			adapter.clearSelection();

		if(!isPasteMode()){
			setSelectMode(scrollToPath);
		}

		// A non-empty archive password selects the password callback, and the scroll position is
		// not passed.
		if(!archivePassword.isEmpty()){
			taskId = filePresenter.getList(path, new PathActionCallback(this, path, archivePassword));
		}else{
			taskId = filePresenter.getList(path, new PathActionCallback(this, path, topPosition, topOffset));
		}
	}


	// support load a sync path.
	protected void loadPath(String path, boolean scrollToPath, ActionHandler callback) {
		if(selectMode)
			adapter.clearSelection();

		if(!isPasteMode()){
			setSelectMode(scrollToPath);
		}
		// A null handler falls back to the default path callback with an empty password.
		if(callback == null){
			taskId = filePresenter.getList(path, new PathActionCallback(this, path, ""));
		}else{
			taskId = filePresenter.getList(path, callback);
		}

	}

	public void refreshFolder(boolean scrollToPath) {
		FileItem item = (FileItem)filePresenter.getRootItem();
		String currentPath = defaultPath;
		if(item != null){
			currentPath = item.getPath();
		}
		// The presenter's expandFolder is applied to the path before it is listed again.
		filePresenter.expandFolder(currentPath);
		loadPath(currentPath, scrollToPath, "");
	}

	public void forgetAndLoad(String path, boolean scrollToPath, String archivePassword){
		filePresenter.expandFolder(path);
		loadPath(path, scrollToPath, archivePassword, 0, 0);
	}

	public void forgetAndLoad(String path, boolean scrollToPath, boolean animate){
		filePresenter.expandFolder(path);
		loadPath(path, scrollToPath, animate);
	}


	/**
	 * Returns "" here; getParentPathOfCurrent uses it when the presenter has no current path.
	 */
	public String getFallbackPath(){
		return "";
	}

	protected boolean cancelPendingMode(){
		// Paste mode is left first, otherwise select mode; the result says whether a mode was
		// left.
		boolean result = true;
		if(this.isPasteMode()){
			this.onPasteCancelClicked();
		}else if(selectMode){
			setSelectMode(false);
		}else{
			result = false;
		}
		return result;
	}

	/**
	 * Handles the back key: leaves paste or select mode, goes to the parent
	 * folder, or asks to press again to exit.
	 * 
	 * @return true if the back key was consumed
	 */
	public boolean onBackPressed(){
		boolean result = true;
		if(!cancelPendingMode()){
			boolean sourceHandled = false;
			String currentPath = filePresenter.getCurrentPath();
			// While a presenter task runs, Back lists the current folder again and is consumed.
			if(filePresenter.hasRunningTask()){
				filePresenter.getList(currentPath, new PathActionCallback(this, currentPath));
				sourceHandled = true;
			}else{
				long currentTime = SystemClock.elapsedRealtime();
				// Two presses within 250 ms: the first quick pair shows the exit toast and records
				// equal times; a further quick press finds them equal and returns false so the
				// host can exit.
				if(currentTime - lastBackPressTime < 250){
					if(lastBackPressTime != exitToastTime){
						Toast.makeText(getActivity(), getString(R.string.toast_exit_message), Toast.LENGTH_SHORT).show();
						lastBackPressTime = currentTime;
						exitToastTime = currentTime;
						return result;
					}else{
						return false;
					}
				}else{
					lastBackPressTime = currentTime;
				}
				// At "/" the parent is empty, so nothing navigates and the exit branch below runs.
				String nextPath = getParentPathOfCurrent();
				if(!nextPath.isEmpty()){
					sourceHandled = true;
					BackStack.BackStackInfo backInfo = backStack.pop();
					if(backInfo != null && backInfo.path.compareTo(currentPath) == 0 && backInfo.viewMode == viewMode.ordinal()){
						filePresenter.getList(nextPath, new PathActionCallback(this, nextPath, backInfo.position, backInfo.offset));
					}else{
						filePresenter.getList(nextPath, new PathActionCallback(this, nextPath));
					}
				}
			}


			if(sourceHandled){
				result = sourceHandled;
			}else{
				result = false;
				long currentTime = SystemClock.elapsedRealtime();
				// The exit toast is shown at most every 3000 ms and then consumes the key; inside
				// that window Back returns false.
				if(exitToastTime == 0 || currentTime - exitToastTime >= 3000){
					exitToastTime = currentTime;
					Toast.makeText(getActivity(), getString(R.string.toast_exit_message), Toast.LENGTH_SHORT).show();
					result = true;
				}
			}
		}
		return result;
	}

	public String getParentPathOfCurrent(){
		String currentPath = filePresenter.getCurrentPath();
		// An empty current path falls back to getFallbackPath.
		if(currentPath.isEmpty()){
			currentPath = getFallbackPath();
		}
		// "/" has no parent and gives ""; any other path gives its parent from
		// FormatUtil.getParentPath.
		if(currentPath.compareTo("/") != 0){
			currentPath = FormatUtil.getParentPath(currentPath, File.separatorChar);
		}else{
			currentPath = "";
		}
		return currentPath;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Long clicks during a pinch are not consumed.
		if(zooming){
			return false;
		}

		final FileItem selectItem = (FileItem)adapter.getItem(position);// 파일

		boolean intercept = false;

		if(selectItem != null){// parent folder entry
			// The upper-folder entry never starts selection or dragging.
			if(selectItem.isUpperFolder()){
				return false;
			}
		}
		if(this.isPasteMode()){
			intercept = false;
		}else{
			// In select mode a long click checks the item and starts a drag of every checked item.
			if(selectMode == true){
				adapter.checkItem(view);
				startDragging(view);
				intercept = true;
			}else{
				// 진동사용
				if(useVibrator){
					// Vibrates only when the setting is on.
					vibrator.vibrate(50);
				}
				// Only when select mode actually switched on is the pressed item checked and a
				// hook called.
				boolean result = setSelectMode(true);
				if(result){
					adapter.toggleSelection(position);
					if(skipLongClickAction){
						intercept = true;
					}else{
						// A non-folder FileInfo archive calls onLongClickFolder; every other item
						// calls onLongClickFile.
						if(selectItem.isArchive() && selectItem instanceof FileInfo && !((FileInfo)selectItem).isFolder()){
							onLongClickFolder();
						}else{
							onLongClickFile();
						}
						intercept = true;
					}
				}else{
					intercept = false;
				}
			}
		}
		return intercept;
	}

	protected void onLongClickFile()
	{}

	protected void onLongClickFolder()
	{}

	/**
	 * The adapter receives the listener too, so it must already exist.
	 */
	public void setCheckChangeListener(CompoundButton.OnCheckedChangeListener listener){
		checkChangeListener = listener;
		adapter.setCheckListener(listener);
	}

	public void setSortOrder(SortType sortType, boolean sortAscending){
		// Does nothing when both sort values are unchanged.
		if(this.sortType != sortType || this.sortAscending != sortAscending){
			this.sortType = sortType;
			this.sortAscending = sortAscending;
			List selectList = adapter.getCheckedPositions();
			List selectedKeys = new ArrayList(selectList.size());
			// Checked items are remembered by name, or by full path while a filter is active, so
			// they can be found again after sorting moves their positions.
			if(!adapter.hasFilter()){
				for(int position : (List<Integer>)selectList){
					String key = ((FileItem)adapter.getItem(position)).getName();
					selectedKeys.add(key);
				}
			}else{
				for(int position : (List<Integer>)selectList){
					String key = ((FileItem)adapter.getItem(position)).getPath();
					selectedKeys.add(key);
				}
			}

			adapter.clearSelection();

			filePresenter.sortBy(this.sortType, this.sortAscending);

			if(!adapter.hasFilter()){
				for(String key : (List<String>)selectedKeys){
					// Items no longer found after sorting are not re-checked.
					int selectedIndex = filePresenter.indexOfName(key, true);
					if(selectedIndex != -1){
						selectList.add(selectedIndex);
					}
				}
			}else{
				for(String key : (List<String>)selectedKeys){
					int selectedIndex = filePresenter.indexOfPath(key, true);
					if(selectedIndex != -1){
						selectList.add(selectedIndex);
					}
				}
			}

			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();

			// Both values are stored with synchronous commits under the keys onCreate reads.
			preferences.edit().putInt(getActivity().getString(R.string.key_sort_type), this.sortType.ordinal()).commit();
			preferences.edit().putBoolean(getActivity().getString(R.string.key_sort_ascending), this.sortAscending).commit();
		}
	}

	private MediaMountListener mediaMountListener;

	private LocaleChangedListener localeChangedListener;

	/**
	 * Inputs for the suggested new folder name; set in onCreate and, except the prefix and last
	 * name, reloaded on language change.
	 */
	private String newFolderPrefix;
	private String newFolderLastName;
	private String[] birdFolderNames;
	private String[] suggestStopFolderNames;
	private String[] birdFakeFolderNames;
	private String[] stopFolderNames;

	private Interpolator interpolator;

	@Override
	public void onClick(View view){
		// Only the cancel and paste buttons of the paste bar are handled.
		switch(view.getId()){
			case R.id.btn_cancel:
				onPasteCancelClicked();
				break;
			case R.id.btn_paste:
				onPasteClicked();
				break;
			default:
				break;
		}
	}

	public void onPasteCancelClicked(){
		cancelPaste();
	}

	public void cancelPaste(){
		// cancel paste mode must be first.
		exitPasteMode();
		this.selectedItems.clear();
	}

	public void onPasteClicked(){
		// Does nothing when no items were captured.
		if(this.selectedItems.isEmpty()){
			return;
		}

		// The target is the root node of the folder shown now.
		startPaste(pasteIsCopy, this.selectedItems, filePresenter.getRootItem(), false);
	}

	protected boolean filterPasteItems(boolean isCopy, List items, String target){
		boolean hasFiles = true;
		// Edits items in place and returns whether anything is left to paste.
		String targetPath = FileUtil.toCanonicalPath(target);
		boolean checkSuccess = false;
		// For a move, items already in the target folder are removed; if none remain, a toast
		// explains and false is returned.
		if(!isCopy){
			boolean sameFolder = false;
			for(int i = 0; i < items.size();){
				Node item = (Node)items.get(i);
				String parent = FormatUtil.getParentPath(item.getPath(), File.separatorChar);
				if(FileUtil.isSamePath(parent, targetPath)){
					items.remove(i);
					sameFolder = true;
				}else{
					++i;
				}
			}
			if(sameFolder){
				if(items.isEmpty()){
					hasFiles = false;
					if(isCopy){
						Toast.makeText(getActivity(), R.string.error_copy_same_dest, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), R.string.error_move_same_dest, Toast.LENGTH_SHORT).show();
					}
					return hasFiles;
				}else{
					if(isCopy){
						Toast.makeText(getActivity(), R.string.noti_copy_same_dest, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), R.string.noti_move_same_dest, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		// A trailing separator on both sides keeps "/sdcard/AB" from counting as inside
		// "/sdcard/A". Moving "/sdcard/A" into "/sdcard/A/B" is dropped, since "/sdcard/A/B/"
		// starts with "/sdcard/A/".
		targetPath = FormatUtil.appendSeparator(targetPath, File.separatorChar);
		for(int i = 0; i < items.size();){
			FileItem item = (FileItem)items.get(i);
			// Plain files are skipped; only folders and archives can contain the target.
			if(!item.isFolder() && !item.isArchive()){
				++i;
				continue;
			}
			String filePath = FileUtil.toCanonicalPath(item.getPath());
			filePath = FormatUtil.appendSeparator(filePath, File.separatorChar);
			// the target lies inside this item, so it is left out.
			if(targetPath.indexOf(filePath) == 0){
				items.remove(i);
				checkSuccess = true;
			}else{
				++i;
			}
		}
		if(checkSuccess){
			if(items.isEmpty()){
				hasFiles = false;
				if(isCopy){
					Toast.makeText(getActivity(), R.string.error_copy_child_dest, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), R.string.error_move_child_dest, Toast.LENGTH_SHORT).show();
				}
				return hasFiles;
			}else{
				if(isCopy){
					Toast.makeText(getActivity(), R.string.noti_copy_child_dest, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), R.string.noti_move_child_dest, Toast.LENGTH_SHORT).show();
				}
				if(items.isEmpty()){
					hasFiles = false;
				}
			}
		}else{
			// With nothing dropped by the child check, the result is simply whether items remain.
			hasFiles = !items.isEmpty();
		}
		return hasFiles;
	}

	protected void startPaste(boolean isCopy, List items, Node target, boolean observeIOCallBack){
		// Filtering works on a copy, so the caller's list, such as selectedItems, keeps its
		// contents.
		List itemList = new ArrayList(items);
		if(items.size() == 0){
			return;
		}

		if(filterPasteItems(isCopy, itemList, target.getPath())){
			// The target must be writable; its trailing separator is removed before it is passed
			// on.
			if(!FileUtil.canWriteToPath(target.getPath())){
				Toast.makeText(getActivity(), getString(R.string.error_cannot_write_try), Toast.LENGTH_SHORT).show();
			}else{
				String targetPath = FormatUtil.removeTrailingSeparator(target.getPath(), File.separatorChar);
				OperationTaskListener listener; 
				// observeIOCallBack is true for drag and drop and false for the paste button; the
				// returned task id is stored in taskId.
				if(isCopy){
					listener = new OperationTaskListener(this, R.string.menu_copy, R.string.toast_cancel_copy, observeIOCallBack);
					taskId = filePresenter.copyFiles(itemList, targetPath, listener, itemActionListener);
				}else{
					listener = new OperationTaskListener(this, R.string.menu_move, R.string.toast_cancel_move, observeIOCallBack);
					taskId = filePresenter.moveFiles(itemList, targetPath, listener, itemActionListener);
				}
			}
		}
	}

	public void launchPicker()
	{
		// createPickerIntent returns null here; the result arrives under requestPickFile and is
		// routed to onSettingsResult.
		Intent intent = createPickerIntent();
		startActivityForResult(intent, requestPickFile);
	}

	protected Intent createPickerIntent()
	{
		return null;
	}

	protected void onResultReceived(int resultCode, Intent intent) {
		if(intent != null && intent.getExtras() != null){
			// delete file operation
			String[] filenames = intent.getExtras().getStringArray("result_reserve_delete_files");
			// Names the viewer lists for deletion are looked up in the current root; names not
			// found are skipped and the rest are deleted together.
			if(filenames != null && filenames.length != 0){
				List selectedItems = new ArrayList();
				for(String path : filenames){
					int index = filePresenter.indexOfName(path, false);
					if(index != -1){
						selectedItems.add(filePresenter.getRootItem().getChild(index));
					}
				}
				String currentPath = filePresenter != null && filePresenter.getCurrentPath() != null ? filePresenter.getCurrentPath() : "";
				this.taskId = filePresenter.deleteFiles(selectedItems, new DeleteCallback(this, selectedItems, currentPath));
			}else if(this.adapter != null){
				adapter.notifyDataSetChanged();
			}
			// A non-empty expired path is passed to the presenter's expandFolder.
			String expiredPath = intent.getExtras().getString("expiredpath");
			if(!expiredPath.isEmpty()){
				filePresenter.expandFolder(expiredPath);
			}
		}else if(this.adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// requestPickFile goes to onSettingsResult, requestResult to onResultReceived,
		// requestOpenTree to the tree handler, and request code 11 starts the SD card access
		// request.
		if(requestCode == requestPickFile){
			onSettingsResult(resultCode, intent);
		}else if(requestCode == requestResult){
			onResultReceived(resultCode, intent);
		}else if(requestCode == requestOpenTree)
		{
			handleOpenTreeResult(resultCode, intent);
			this.refreshCallback = null;
		}else if(requestCode == 11)
		{
			requestSdCardAccess();
		}
	}


	private void handleOpenTreeResult(int resultCode, Intent intent){
		// A cancelled result, a missing uri, an empty volume id or the "primary" volume all end
		// with the failure toast.
		if(Activity.RESULT_OK == resultCode && intent != null){
			Log.d("ExplorerFragment", String.format("Open Directory result Uri : %s", intent.getData()));
			Uri uri = intent.getData();
			if(uri == null){
				Toast.makeText(getActivity(), R.string.toast_permission_fail, Toast.LENGTH_SHORT).show();
			}else{
				String volumeId = DocumentFileOps.getVolumeId(uri);
				if(TextUtils.isEmpty(volumeId) || "primary".equalsIgnoreCase(volumeId)){
					Toast.makeText(getActivity(), R.string.toast_permission_fail, Toast.LENGTH_SHORT).show();
				}else{
					String sdCardVolumeId = DocumentFileOps.getExternalVolumeId();
					if(!TextUtils.isEmpty(sdCardVolumeId)){
						if(sdCardVolumeId.equalsIgnoreCase(volumeId)){
						}
					}
					Toast.makeText(getActivity(), R.string.toast_permission_success, Toast.LENGTH_SHORT).show();
					// Access to the tree is kept and saved before refreshCallback reloads the
					// folder, so the reload can use the granted uri.
					persistTreeUri(intent.getData());
					if(this.refreshCallback != null){
						refreshCallback.onRefresh();
					}
				}
			}
		}else{
			Toast.makeText(getActivity(), R.string.toast_permission_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps read and write access to the granted tree uri and stores it.
	 * 
	 * @param uri
	 *           granted tree uri
	 */
	private void persistTreeUri(Uri uri){
		// Read and read-write flags together come to read plus write access for the persisted
		// grant.
		ContentResolver resolver = getActivity().getContentResolver();
		final int READ_PERMISSION = Intent.FLAG_GRANT_READ_URI_PERMISSION;
		final int READ_WRITE_PERMISSION = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		resolver.takePersistableUriPermission(uri, READ_PERMISSION | READ_WRITE_PERMISSION);
		// list all permission;
		List<UriPermission> permissions = resolver.getPersistedUriPermissions();
		// The persisted grants are logged, then DocumentFileOps refreshes and saves its access
		// data.
		if(permissions != null){
			Logger.log("Permission", permissions.toString());
		}
		DocumentFileOps.refreshPermissions(getActivity());
		DocumentFileOps.saveAccess(resolver);
	}

	public void onSettingsResult(int requestCode, Intent intent){
		//background option changed.
		String newContent = preferences.getString(getString(R.string.key_list_background), getString(R.string.default_value_setting_background));
		boolean useBgChecked = newContent.compareTo(getString(R.string.default_value_setting_background)) == 0 ? false : true;
		// The background is reloaded whenever it is enabled, so a newly picked image shows; when
		// disabled, it is reloaded only if it was on before, which clears it.
		if(useBgChecked || useBgChecked != useBackground){
			useBackground = useBgChecked;
			loadBackground();
		}

		// this method reloads current path;
		if(applyHiddenFileSetting()){
			// A changed hidden-file setting reloads the folder.
			this.refreshFolder(false);
		}
		// apply vibator
		String vibrate_key = getString(R.string.key_select_mode_use_vibrator);
		// The vibration setting is read again.
		useVibrator = preferences.getBoolean(vibrate_key, true);
	}

	public boolean applyHiddenFileSetting(){
		boolean needRefresh = false;
		String showhiddenfileKey = getActivity().getString(R.string.key_hidden_file);
		boolean isShowHidden = preferences.getBoolean(showhiddenfileKey, false);
		// Returns true only when the stored setting differs from the one in use; the presenter
		// gets the new value before the caller reloads.
		if(showHiddenFiles != isShowHidden){
			showHiddenFiles = isShowHidden;
			filePresenter.setShowHidden(showHiddenFiles);
			needRefresh = true;
		}
		return needRefresh;
	}

	/**
	 * Hook for subclasses.
	 */
	protected void onBeforeRefresh(){

	}

	/**
	 * Background view found in initViews; its bitmap is recycled in onDestroyView and before each
	 * new decode.
	 */
	protected ImageView backgroundImage;

	/**
	 * Status text kept across view recreation while the instance is retained.
	 */
	private CharSequence savedStatusText;

	/**
	 * Paste bar found in initViews; shown by startPasteMode and hidden by exitPasteMode.
	 */
	private View pasteMenuView;

	private TextView pasteDescView;

	private Button cancelPasteButton;

	private Button pasteButton;

	protected void showDuplicateDialog(TransferProgress task, TreeNode copyTree, BundleCallback callback){
		String title = getActivity().getString(R.string.dialog_duplicate_title);
		String defaultValue = "";
		int error = 0;
		int confirmResource = 0, addResource = 0;

		boolean allowAll = true;

		Node node = copyTree.getSource();
		FileItem fileNode = (FileItem)node;
		String filename = fileNode.getPath();
		// A folder conflict gets merge and apply-to-all texts; a file leaves both at 0.
		if(fileNode.isFolder()){
			confirmResource = R.string.dialog_folder_merge;
			addResource = R.string.all_folder_apply;
			defaultValue = String.format(getActivity().getString(R.string.dialog_folder_duplicate_message), filename);
		}else{
			defaultValue = String.format(getActivity().getString(R.string.dialog_duplicate_message), filename);
		}
		// The apply-to-all choice is offered only when the task has more than one item.
		allowAll = task.getTotalCount() != 1;

		// The suggested copy number comes from the tree's hint and fills the new-name text.
		int number = FileUtil.getCopyNumber(copyTree.getHint());
		String addString = getResources().getString(R.string.dialog_duplicate_new_name);
		addString = String.format(addString, number);

		// The presenter keeps the callback under taskId, so restoreCheckDialog can rebind it after
		// recreation.
		this.filePresenter.setTask(taskId, callback);
		showCheckDialog(title, defaultValue, error, new QueryOptionListener(this, callback), confirmResource, 0, addResource, allowAll, true, addString, true);
	}

	protected void onDuplicateAction(int action, TransferProgress task, TreeNode copyTree, BundleCallback callback){
		// Only action 1 opens the duplicate dialog; other actions do nothing here.
		switch(action){
			case 1:
				showDuplicateDialog(task, copyTree, callback);
				break;
			default:
				break;
		}
	}

	// drag&drop methods

	@Override
	public void onDragStarted(View v){
		Log.d("drag", "onStarted");
		// The view of a dragged item is hidden during the drag.
		for(View view : (List<View>)dragViews){
			if(adapter.isSameItem(view, v)){
				v.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	protected boolean isDraggable(FileItem fileItem){
		// Only real folders, not the upper-folder entry, accept drops.
		boolean result = fileItem.isFolder() && !fileItem.isUpperFolder();
		return result;
	}

	/**
	 * Position of the highlighted drop target, or -1 when the hovered item cannot take a drop.
	 */
	private int dropTargetPosition;

	/**
	 * Background of an item before it is highlighted; put back when the drag leaves or drops.
	 */
	private Drawable originalBackground;

	@Override
	public void onItemDrop(View v){
		// The target is reset first, so hovering a dragged item or a file leaves no drop target.
		dropTargetPosition = -1;
		for(View view : (List<View>)dragViews){
			if(adapter.isSameItem(view, v)){
				return;
			}
		}
		int position = adapter.getPosition(v);
		FileItem file = (FileItem)adapter.getRootItem().getChild(position);
		// Background and padding are saved before highlighting so they can be restored exactly.
		this.originalBackground = v.getBackground();

		this.paddingBackup[0] = v.getPaddingLeft();
		this.paddingBackup[1] = v.getPaddingTop();
		this.paddingBackup[2] = v.getPaddingRight();
		this.paddingBackup[3] = v.getPaddingBottom();
		if(isDraggable(file)){
			dropTargetPosition = position;
			v.setBackgroundColor(getResources().getColor(R.color.bg_can_drag_drop));
		}
	}

	@Override
	public void onItemHover(View v){
		Logger.log("drag", "onExited");
		// Leaving a view restores its saved background and padding, except for the dragged items.
		for(View view : (List<View>)dragViews){
			if(adapter.isSameItem(view, v)){
				return;
			}
		}
		v.setBackgroundDrawable(this.originalBackground);
		v.setPadding(this.paddingBackup[0], this.paddingBackup[1], this.paddingBackup[2], this.paddingBackup[3]);

	}

	@Override
	public boolean canDrag(View v){
		// Restores the target's look, then drops the checked items on the highlighted folder;
		// without a target the drop is refused.
		if(v != null){
			for(View view : (List<View>)dragViews){
				if(adapter.isSameItem(view, v))
					return false;
			}
			v.setBackgroundDrawable(this.originalBackground);
			v.setPadding(this.paddingBackup[0], this.paddingBackup[1], this.paddingBackup[2], this.paddingBackup[3]);
			if(dropTargetPosition == -1){
				return false;
			}
			List selectedPositions = adapter.getCheckedPositions();
			List selectedItems = new ArrayList(selectedPositions.size());
			for(int position : (List<Integer>)selectedPositions){
				selectedItems.add(this.filePresenter.getRootItem().getChild(position));
			}
			handleDrop(selectedItems, this.filePresenter.getRootItem().getChild(dropTargetPosition));
			return true;
		}
		return false;
	}

	@Override
	public void onItemLongPress(View v){
		Logger.log("drag", "onEnded");
		// The hidden dragged item is shown again and the adapter's drag items are cleared.
		for(View view : (List<View>)dragViews){
			if(adapter.isSameItem(view, v)){
				v.setVisibility(View.VISIBLE);
				break;
			}
		}
		adapter.setItems(Collections.emptyList());
	}

	@Override
	public void onDragFinished(){
	}

	public void handleDrop(List selectedItems, Node target){
		// The stored preference is matched against the first three entry values in the order copy,
		// move, ask; other values do nothing.
		String type = preferences.getString(getActivity().getString(R.string.key_drag_drop_type), getActivity().getString(R.string.default_value_dragNdrop_type));
		String[] entryvalues = getActivity().getResources().getStringArray(R.array.dragNdrop_type_entryvalues);
		if(type.equals(entryvalues[0])){//copy
			startPaste(true, selectedItems, target, true);
		}else if(type.equals(entryvalues[1])){//move
			startPaste(false, selectedItems, target, true);
		}else if(type.equals(entryvalues[2])){//ask
			showDropChoice(selectedItems, target);
		}
	}

	private void showDropChoice(List selectedItems, Node target){
		String title = getActivity().getString(R.string.dialog_drag_drop_question_title);
		String desc = getActivity().getString(R.string.dialog_drag_drop_question_message);
		// Three string resources fill the dialog's button and checkbox slots;
		// DragDropChoiceListener receives the items and the target.
		showCheckDialog(title, desc, 0, new DragDropChoiceListener(this, selectedItems, target), R.string.menu_copy, R.string.menu_move, R.string.dialog_export_remember, true, false, "", true);
	}

	protected void startDragging(View v){
		// No drag starts during a pinch, with nothing checked, or while the view reports
		// multi-touch.
		if(zooming){
			return;
		}
		List selectedItems = adapter.getCheckedPositions();
		if(selectedItems.isEmpty()){
			return;
		}
		Logger.log("drag", "startDragging (" + selectedItems.size() + " )");
		int itemWidth = 0, itemHeight = 0;
		View content = null;
		if(viewMode == ViewMode.DETAIL){
			if(listView.isMultiTouch()){
				return;
			}

			// The first visible child gives the icon size used for each shadow icon.
			content = listView.getChildAt(0);//current viewed view
			ImageView iconView = (ImageView)content.findViewById(R.id.ivListIcon);
			itemWidth = iconView.getWidth();
			itemHeight = iconView.getHeight();
		}else if(viewMode == ViewMode.BIGICON){
			if(gridView.isMultiTouch()){
				return;
			}
			content = gridView.getChildAt(0);
			ImageView iconView = (ImageView)content.findViewById(R.id.ivGridIcon);
			itemWidth = iconView.getWidth();
			itemHeight = iconView.getHeight();
		}

		// The first drag remembers a normal background to restore hovered items with.
		if(originalBackground == null){
			originalBackground = content.getBackground();
		}

		this.dragViews.clear();

		View view;
		// One icon view per checked position is laid out at icon size for the shadow.
		for(int position : (List<Integer>)selectedItems){
			view = adapter.createIconView(position);
			view.setDrawingCacheEnabled(true);
			this.dragViews.add(view);
			view.layout(0, 0, itemWidth, itemHeight);
		}
		Logger.log("drag", "startDragging (" + selectedItems.size() + " ) end");

		dragShadow = new MultiDragShadowBuilder(this.getActivity(), dragViews, viewMode);
		boolean result;
		result = v.startDrag(null, dragShadow, null, 0);
		// Only when the system accepted the drag does the adapter receive the dragged positions.
		if(result){
			adapter.setItems(selectedItems);
		}else{
			dragShadow = null;
		}
	}


	protected void restoreDialogs(Bundle savedInstanceState){
		// Called from onCreate after the presenter exists.
		restoreBaseDialogs(savedInstanceState);
		restoreNewFolderDialog(savedInstanceState);
		restoreRenameDialog(savedInstanceState);
		restoreCheckDialog(savedInstanceState);
		restoreProgressDialog(savedInstanceState);
	}

	private void restoreBaseDialogs(Bundle savedInstanceState) {
		// Message dialogs are not resumed after recreation: their listener is removed and they are
		// dismissed.
		MessageDialogFragment baseDialog = (MessageDialogFragment)getFragmentManager().findFragmentByTag(baseDialogTag);
		if(baseDialog != null){
			baseDialog.setListener(null);
			baseDialog.dismiss();
		}

		MessageDialogFragment errorDialog = (MessageDialogFragment)getFragmentManager().findFragmentByTag(errorAfterEditDialogTag);
		if(errorDialog != null){
			errorDialog.setListener(null);
			errorDialog.dismiss();
		}

		MessageDialogFragment notifyDialog = (MessageDialogFragment)getFragmentManager().findFragmentByTag(notifyChangeExtDialogTag);
		if(notifyDialog != null){
			notifyDialog.setListener(null);
			notifyDialog.dismiss();
		}
	}

	protected void dismissNewFolderDialog(){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment newfolderDialog = getFragmentManager().findFragmentByTag(newFolderDialogTag);
		// The error dialog above it is dismissed only when the new folder dialog existed.
		if(newfolderDialog != null && newfolderDialog instanceof DialogFragment){
			fm.remove(newfolderDialog);
			((DialogFragment)newfolderDialog).dismiss();
			Fragment errorDialog = getFragmentManager().findFragmentByTag(errorAfterEditDialogTag);
			if(errorDialog != null && errorDialog instanceof DialogFragment){
				fm.remove(errorDialog);
				((DialogFragment)errorDialog).dismiss();
			}
		}
	}

	protected void dismissRenameDialog(){
		FragmentTransaction fm = getFragmentManager().beginTransaction();
		Fragment renameDialog = getFragmentManager().findFragmentByTag(renameDialogTag);
		// The error dialog above it is dismissed only when the rename dialog existed.
		if(renameDialog != null && renameDialog instanceof DialogFragment){
			fm.remove(renameDialog);
			((DialogFragment)renameDialog).dismiss();
			Fragment errorDialog = getFragmentManager().findFragmentByTag(errorAfterEditDialogTag);
			if(errorDialog != null && errorDialog instanceof DialogFragment){
				fm.remove(errorDialog);
				((DialogFragment)errorDialog).dismiss();
			}
		}
	}

	private void restoreNewFolderDialog(Bundle savedInstanceState) {
		EditDialogFragment newFolderDialog = (EditDialogFragment)getFragmentManager().findFragmentByTag(newFolderDialogTag);
		if(newFolderDialog != null){
			// The edit dialog gets the shared listener again, and an error shown above it gets a
			// PickNameListener with SELECT_NONE.
			newFolderDialog.setListener(newFolderListener);

			MessageDialogFragment errorDialog = (MessageDialogFragment)getFragmentManager().findFragmentByTag(errorAfterEditDialogTag);
			if(errorDialog != null){
				errorDialog.setListener(new PickNameListener(this, newFolderDialog, SelectMode.SELECT_NONE));
			}
		}
	}

	private void restoreRenameDialog(Bundle savedInstanceState) {
		EditDialogFragment renameEditDialog = (EditDialogFragment)getFragmentManager().findFragmentByTag(renameDialogTag);
		if(renameEditDialog != null){
			// Listeners are rebuilt from the saved bundle, since the names they need are not held
			// by this fragment.
			renameEditDialog.setListener(new RenameCallback2(this, savedInstanceState));

			MessageDialogFragment errorDialog = (MessageDialogFragment)getFragmentManager().findFragmentByTag(errorAfterEditDialogTag);
			if(errorDialog != null){
				errorDialog.setListener(new PickNameListener(this, renameEditDialog, SelectMode.SELECT_NAME));
			}
		}

		MessageDialogFragment renameConfirmDilaog = (MessageDialogFragment)getFragmentManager().findFragmentByTag(notifyChangeExtDialogTag);
		if(renameConfirmDilaog != null){
			renameConfirmDilaog.setListener(new ConfirmRenameListener(this, savedInstanceState));
		}
	}

	private void restoreProgressDialog(Bundle savedInstanceState) {
		ProgressDialogFragment progressDialog = (ProgressDialogFragment)getFragmentManager().findFragmentByTag(progressDialogTag);
		if(progressDialog != null){
			// The dialog is rebound, then dismissed.
			progressDialog.setListener(progressDismissCallback);
			progressDialog.dismiss();
		}
	}

	private void restoreCheckDialog(Bundle savedInstanceState) {
		CheckDialogFragment checkDialog = (CheckDialogFragment)getFragmentManager().findFragmentByTag(checkDialogTag);
		if(checkDialog != null){
			// With the task still known to the presenter the dialog is rebound to it; otherwise it
			// is dismissed.
			BundleCallback callback = filePresenter.getTask(taskId);
			if(callback != null){
				checkDialog.setListener(new QueryOptionListener(this, callback));
			}else{
				checkDialog.setListener(new QueryOptionListener(this, null));
				checkDialog.dismiss();
			}
		}
	}

	public void setListEnabled(boolean enabled){
		// Only the view of the current mode is changed.
		if(viewMode == ViewMode.BIGICON){
			gridView.setEnabled(enabled);
		}else if(viewMode == ViewMode.DETAIL){
			listView.setEnabled(enabled);
		}
	}


	protected ResultListener resultListener;

	protected PathCallback pathCallback;

	protected FavoriteActionListener favoriteListener;

	public FileItemChooser fileItemChooser;

	public FilePresenter filePresenter;

	protected RefreshCallback refreshCallback;

	/**
	 * Field-initialised, so the same listener serves showNewFolderDialog and
	 * restoreNewFolderDialog.
	 */
	private InputDialogCallback newFolderListener = new NewFolderDialogListener(this);

	private DismissCallback progressDismissCallback = new ProgressDismissCallback(this);

	public com.dorvira.lib.baseexplorer.c.ItemActionListener itemActionListener = new ItemActionListener(this);

	@Override
	public void onLocaleChanged(){
		// Dates, the list and the status text are refreshed for the new locale.
		FormatUtil.getDatePattern();
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		updateStatusBar();
	}

	@Override
	public void onMediaMounted(String path){
		// must reset volume paths.
		FileUtil.init(getActivity());
		// Volume paths are reset before the path check, even when the path is empty.
		FileUtils.resetCache();

		if(path == null || path.isEmpty()){
			return;
		}

		// The folder reloads only when no task runs and the mounted path is the current folder or
		// its parent.
		filePresenter.expandPath(path);
		if(!filePresenter.hasRunningTask()){
			String currentPath = filePresenter.getCurrentPath();

			String parentPath = FormatUtil.getParentPath(path, File.separatorChar);
			if(path.equalsIgnoreCase(currentPath) || parentPath.equalsIgnoreCase(currentPath)){
				refreshFolder(false);
			}
		}
	}

	@Override
	public void onMediaUnmounted(String path){
		// must reset volume paths.
		FileUtil.init(getActivity());
		FileUtils.resetCache();

		if(path == null || path.isEmpty()){
			return;
		}

		// Inside the removed volume, the nearest existing ancestor is loaded. Current
		// "/storage/X/Music" with "/storage/X" removed checks "/storage/X", finds it gone, and
		// loads "/storage".
		filePresenter.expandPath(path);

		if(!filePresenter.hasRunningTask()){
			String currentPath = filePresenter.getCurrentPath();

			String parentPath = FormatUtil.getParentPath(path, File.separatorChar);
			// The separator keeps "/storage/X2" from matching a removal of "/storage/X".
			String childPath = FormatUtil.appendSeparator(path, File.separatorChar);
			if(path.equalsIgnoreCase(currentPath) || parentPath.equalsIgnoreCase(currentPath)){
				refreshFolder(false);
			}else if(currentPath.indexOf(childPath) == 0){
				String validatePath = FormatUtil.getParentPath(currentPath, File.separatorChar);
				boolean defaultCheckValue = true;
				while(defaultCheckValue){
					if(validatePath.equals("/") || FileUtil.fileExists(validatePath)){
						break;
					}
					validatePath = FormatUtil.getParentPath(validatePath, File.separatorChar);
					if(validatePath.isEmpty()){
						break;
					}
				}
				forgetAndLoad(validatePath, false, false);
			}
		}
	}

	@Override
	public void onZoomChanged(float scale){
		// Zoom is ignored during a search and for a zero scale.
		if(filePresenter.isSearching()){
			return;
		}
		if(scale == 0){
			return;
		}
		Logger.log("onSclae", "diff: " + scale);
		zooming = true;
		// Spreading switches to the grid and shrinking to the list; the view being left is told it
		// is scaling only when the mode changed.
		if(scale > 0){
			if(setViewMode(ViewMode.BIGICON)){
				listView.setScaling(true);
			}
		}else{
			if(setViewMode(ViewMode.DETAIL)){
				gridView.setScaling(true);
			}
		}
	}

	@Override
	public void onZoomReset(){
		// Ends the pinch and clears scaling on the view of the current mode.
		zooming = false;
		if(viewMode == ViewMode.DETAIL){
			listView.setScaling(false);
		}else{
			gridView.setScaling(false);
		}
	}

	private void recycleImage(ImageView imageView){
		// Recycles the shown bitmap, detaches the drawable and clears the view; the bitmap must
		// not be drawn anywhere else afterwards.
		if(imageView != null){
			Drawable drawable = imageView.getDrawable();
			if(drawable != null){
				if(drawable instanceof BitmapDrawable){
					Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					if(bitmap != null){
						Logger.log("ExplorerFragment", "recycle image." + bitmap);
						bitmap.recycle();
					}
				}
				drawable.setCallback(null);
			}
			imageView.setImageBitmap(null);
		}
	}

	public void scanFiles(String[] paths)
	{
		// Null or empty arrays are skipped; scanner errors are swallowed.
		if(paths != null && paths.length > 0){
			try{
				MediaScannerConnection.scanFile(getActivity(), paths, null, null);
			}catch(Exception e){}
		}
	}


	public void scanFile(String path)
	{
		try{
			MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);
		}catch(Exception e){}
	}

	protected void showSdCardWriteError(String name){
		// The action name is put into the SD card write-error template.
		String message = getString(R.string.dialog_messag_kitkat_second_sdcard_have_not_write_permission_templete);
		String addString = String.format(message, name);
		showBaseDialog(getString(R.string.dialog_error_title), addString, 0, new DismissingListener(), ButtonType.OK.getValue());
	}

	public String getCurrentPath(){
		// Returns "" before the presenter exists.
		String currentPath = filePresenter == null ? "" : filePresenter.getCurrentPath();
		return currentPath;
	}

	public void goToInternalStorage(){
		String currentPath = getCurrentPath();
		String internalPath = FileUtil.getInternalStoragePath();
		// Internal storage loads when its path starts with the current path, e.g. current
		// "/storage/emulated" or ""; otherwise the current folder is refreshed.
		if(internalPath.startsWith(currentPath)){
			forgetAndLoad(internalPath, false, "");
		}else{
			this.refreshFolder(false);
		}
	}
}
