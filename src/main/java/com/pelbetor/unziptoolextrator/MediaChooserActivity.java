package com.pelbetor.unziptoolextrator;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.actions.AlzipExplorerFragment;
import com.pelbetor.unziptoolextrator.adapter.MediaGridAdapter;
import com.pelbetor.unziptoolextrator.adapter.MediaItemAdapter;
import com.pelbetor.unziptoolextrator.image.ImageManager;
import com.pelbetor.unziptoolextrator.image.StorageLocation;
import com.pelbetor.unziptoolextrator.image.video.MediaItem;
import com.pelbetor.unziptoolextrator.image.video.MediaItemInfo;
import com.pelbetor.unziptoolextrator.image.video.MediaQueryResult;
import com.dorvira.example.data.ViewMode;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The media picker that AddFileDialog starts (MediaChooserItemClickListener) to add files into an
 * archive. The "request" extra chooses what it lists: 0 pictures and 1 videos, by folder (a tap
 * on a folder lists it, Back returns to the folders); 2 music and 3 documents, each as one list;
 * 4 all files, through the app's explorer in its add-file mode, starting at
 * "current_archive_parent_path". The checked files go back as the String[] "result_items_path"
 * with RESULT_OK; the explorer returns its own selection the same way.
 */
public class MediaChooserActivity extends BaseActivity implements FileFilter, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private static final int[] SLIDE_TITLES = new int[] { R.string.dialog_addfile_photolist,
		R.string.dialog_addfile_movielist, R.string.dialog_addfile_musiclist, R.string.dialog_addfile_doclist,
		R.string.dialog_addfile_allfile };

	boolean isFolderList;
	boolean foldersLoaded;
	boolean destroyed;
	int currentSlide;
	String currentFolderKey = "";
	String currentFolderName = "";
	int folderScrollPosition;
	final ArrayList<Item> childItems = new ArrayList<Item>();
	final ArrayList<Item> folderItems = new ArrayList<Item>();
	final ArrayList<DisplayItem> fileItems = new ArrayList<DisplayItem>();
	MediaGridAdapter mediaAdapter;
	MediaItemAdapter fileListAdapter;
	ActionBar actionBar;
	View emptyLayout;
	View progressView;
	TextView emptyText;
	ImageView emptyImage;
	GridView folderGridView;
	GridView itemGridView;
	Handler handler;
	MediaLoadTask loadTask;
	private Button addButton;

	@Override
	protected String getLogTag() {
		return "MediaChooserActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_chooser);
		handler = new Handler();

		folderGridView = (GridView) findViewById(R.id.folderGridView);
		itemGridView = (GridView) findViewById(R.id.itemGridView);
		emptyLayout = findViewById(R.id.emptyContainer);
		emptyText = (TextView) findViewById(R.id.tvEmptyFolder);
		emptyImage = (ImageView) findViewById(R.id.tvEmptyImage);
		progressView = findViewById(R.id.progress);
		addButton = (Button) findViewById(R.id.btn_select);
		addButton.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		folderGridView.setOnItemClickListener(this);
		itemGridView.setOnItemClickListener(this);

		currentSlide = getIntent().getIntExtra("request", 4);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(SLIDE_TITLES[currentSlide]);

		switch (currentSlide) {
		case 0:
		case 1:
			mediaAdapter = new MediaGridAdapter(this);
			mediaAdapter.setOnCheckedChangeListener(this);
			showFolders();
			break;
		case 2:
		case 3:
			// Music rows load album art (display mode 2); document rows show their type icon (3).
			fileListAdapter = new MediaItemAdapter(this, currentSlide);
			fileListAdapter.setCheckedChangeListener(this);
			fileListAdapter.setItems(fileItems);
			itemGridView.setNumColumns(1);
			itemGridView.setAdapter(fileListAdapter);
			itemGridView.setVisibility(View.VISIBLE);
			startLoad(null);
			break;
		default:
			// The explorer has its own confirm bar.
			findViewById(R.id.confirmBar).setVisibility(View.GONE);
			if (savedInstanceState == null) {
				Bundle args = new Bundle();
				args.putBoolean("mode_file_add", true);
				args.putBoolean("is_selected_mode", true);
				args.putString("selected_mode_path", getIntent().getStringExtra("current_archive_parent_path"));
				AlzipExplorerFragment explorer = new AlzipExplorerFragment();
				explorer.setArguments(args);
				getFragmentManager().beginTransaction().replace(R.id.container, explorer, "explorer").commit();
			}
			break;
		}
		updateAddButton();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		handler.removeCallbacksAndMessages(null);
		for (Item folder : folderItems) {
			if (folder.mediaList != null) {
				folder.mediaList.close();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if ((currentSlide == 0 || currentSlide == 1) && !isFolderList) {
			showFolders();
			return;
		}
		AlzipExplorerFragment explorer = (AlzipExplorerFragment) getFragmentManager().findFragmentByTag("explorer");
		if (explorer == null || !explorer.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Called by the explorer (all files) when it enters or leaves its select mode. */
	public void setSelectMode(boolean selectMode) {
		actionBar.setTitle(selectMode ? R.string.add_file_title : SLIDE_TITLES[currentSlide]);
	}

	/** Documents: only files that are still there. */
	@Override
	public boolean accept(File file) {
		return file.isFile();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == folderGridView) {
			openFolder(folderItems.get(position));
		} else if (mediaAdapter != null) {
			mediaAdapter.toggleSelection(position);
		} else {
			fileListAdapter.toggleSelection(position);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateAddButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select:
			returnSelection();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void updateAddButton() {
		int count = 0;
		if (mediaAdapter != null) {
			count = mediaAdapter.getSelectedCount();
		} else if (fileListAdapter != null) {
			count = fileListAdapter.getSelectedCount();
		}
		addButton.setEnabled(count > 0);
	}

	private void returnSelection() {
		ArrayList<String> paths = new ArrayList<String>();
		if (mediaAdapter != null) {
			for (Object position : mediaAdapter.getSelectedPositions()) {
				paths.add(((MediaItemInfo) childItems.get((Integer) position).info).getPath());
			}
		} else if (fileListAdapter != null) {
			for (Object position : fileListAdapter.getSelectedPositions()) {
				paths.add(fileItems.get((Integer) position).path);
			}
		}
		Intent result = new Intent();
		result.putExtra("result_items_path", paths.toArray(new String[paths.size()]));
		setResult(RESULT_OK, result);
		finish();
	}

	private void startLoad(Item item) {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new MediaLoadTask(this, item);
		// An Integer[], because the task casts its parameters to one.
		loadTask.execute(new Integer[] { currentSlide });
	}

	/** Lists the folders again; they are queried only until some were found. */
	private void showFolders() {
		isFolderList = true;
		mediaAdapter.clearSelection();
		mediaAdapter.setItems(folderItems);
		setViewMode(ViewMode.BIGICON);
		folderGridView.setAdapter(mediaAdapter);
		itemGridView.setVisibility(View.GONE);
		folderGridView.setVisibility(View.VISIBLE);
		folderGridView.setSelection(folderScrollPosition);
		actionBar.setTitle(SLIDE_TITLES[currentSlide]);
		updateAddButton();
		startLoad(null);
	}

	private void openFolder(Item folder) {
		isFolderList = false;
		mediaAdapter.clearSelection();
		folderGridView.setVisibility(View.GONE);
		itemGridView.setVisibility(View.VISIBLE);
		// The task's onPreExecute switches the adapter to the folder's items (and videos to detail rows).
		startLoad(folder);
		updateAddButton();
	}

	void setViewMode(ViewMode viewMode) {
		mediaAdapter.setDisplayMode(viewMode);
		itemGridView.setNumColumns(viewMode == ViewMode.DETAIL ? 1 : GridView.AUTO_FIT);
		// Rows are inflated for one mode; setting the adapter again drops the recycled ones.
		itemGridView.setAdapter(mediaAdapter);
	}

	void addFolder(Item item) {
		folderItems.add(item);
		mediaAdapter.notifyDataSetChanged();
	}

	void addItem(Item item) {
		childItems.add(item);
		mediaAdapter.notifyDataSetChanged();
	}

	void setThumbnail(Item item, Bitmap bitmap) {
		item.thumbnail = bitmap;
		item.hasError = bitmap == null;
		mediaAdapter.notifyDataSetChanged();
	}

	/** The pictures (type 1) or videos (type 4) of one folder, newest first. */
	MediaQueryResult queryBucket(int type, String key, ContentResolver resolver) {
		return ImageManager.query(resolver, StorageLocation.ALL, type, ImageManager.SORT_DESCENDING, key);
	}

	/** The thumbnail of a folder's first (newest) item. */
	Bitmap getFolderThumbnail(MediaQueryResult result) {
		MediaItem first = result.getCount() > 0 ? result.getItem(0) : null;
		return first != null ? first.getThumbnail() : null;
	}

	/**
	 * Adds a DisplayItem for each row of a cursor over _id, date_modified, _display_name, _data and
	 * _size (in that order) whose file the filter accepts (a null filter takes all), sorted by name
	 * when sort is set.
	 */
	static void readCursor(Cursor cursor, FileFilter filter, ArrayList list, boolean sort) {
		while (cursor.moveToNext()) {
			String path = cursor.getString(3);
			if (path == null || (filter != null && !filter.accept(new File(path)))) {
				continue;
			}
			String name = cursor.getString(2);
			if (name == null) {
				name = new File(path).getName();
			}
			list.add(new DisplayItem(name, path, cursor.getLong(0), cursor.getLong(1) * 1000L, cursor.getLong(4)));
		}
		if (sort) {
			Collections.sort(list, new DisplayItemComparator());
		}
	}

	/**
	 * A folder of pictures or videos (a header: key = bucket id, mediaList = its items) or one of
	 * its items (info, key = its folder's bucket id).
	 */
	public static class Item implements Parcelable {
		public static final Parcelable.Creator CREATOR = new ItemCreator();

		/** ImageManager.INCLUDE_IMAGES or INCLUDE_VIDEOS. */
		public final int type;
		public final String key;
		public final String name;
		public final boolean isHeader;
		public int count;
		public MediaQueryResult mediaList;
		public MediaItem info;
		public Bitmap thumbnail;
		public boolean hasError;

		public Item(int type, String key, String name, MediaQueryResult mediaList) {
			this.type = type;
			this.key = key;
			this.name = name;
			this.mediaList = mediaList;
			count = mediaList != null ? mediaList.getCount() : 0;
			isHeader = true;
		}

		public Item(int type, MediaItem info, String key) {
			this.type = type;
			this.info = info;
			this.key = key;
			name = ((MediaItemInfo) info).getTitle();
			isHeader = false;
		}

		/** The drawable drawn over the thumbnail: a play sign on videos, none (0) on pictures. */
		public int getOverlay() {
			return type == ImageManager.INCLUDE_VIDEOS ? android.R.drawable.ic_media_play : 0;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(type);
			dest.writeString(key);
			dest.writeString(name);
		}
	}

	/** A music or document file. date is in milliseconds. */
	public static class DisplayItem implements Parcelable {
		public static final Parcelable.Creator CREATOR = new DisplayItemCreator();

		public final String name;
		public final String path;
		public final long id;
		public final long date;
		public final long size;

		public DisplayItem(String name, String path, long id, long date, long size) {
			this.name = name;
			this.path = path;
			this.id = id;
			this.date = date;
			this.size = size;
		}

		/** Orders by name. */
		public int compareWith(DisplayItem other, boolean ignoreCase) {
			return ignoreCase ? name.compareToIgnoreCase(other.name) : name.compareTo(other.name);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(path);
			dest.writeLong(id);
			dest.writeLong(date);
			dest.writeLong(size);
		}
	}
}
