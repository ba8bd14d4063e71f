/*
 * Loads media entries for MediaChooserActivity off the UI thread. onPreExecute resets the
 * activity's list state on the UI thread, and doInBackground picks a loader from the first Integer
 * parameter. Folder and image loaders push results to the UI one by one through Runnables posted
 * on activity.handler. Audio and document loaders instead fill a returned list, which
 * onPostExecute appends. The task reads and writes many activity fields directly, so it must be
 * started from the UI thread.
 */
package com.pelbetor.unziptoolextrator;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.image.ImageManager;
import com.pelbetor.unziptoolextrator.image.StorageLocation;
import com.pelbetor.unziptoolextrator.image.video.MediaItem;
import com.pelbetor.unziptoolextrator.image.video.MediaItemInfo;
import com.pelbetor.unziptoolextrator.image.video.MediaQueryResult;
import com.dorvira.example.data.ViewMode;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class MediaLoadTask extends AsyncTask {
	
	final MediaChooserActivity activity;
	/**
	 * The folder whose contents are opened, or null when only the folder list is loaded.
	 */
	private MediaChooserActivity.Item item;
	
	public MediaLoadTask(MediaChooserActivity activity, MediaChooserActivity.Item item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	protected void onPreExecute()
	{
		// Opening a folder's contents: clears old children and records the folder as current.
		// Otherwise the current folder key and name are cleared.
		if(!activity.isFolderList && item != null)
		{
			Logger.log("select_explorer", "onPreExecute()");

			activity.childItems.clear();
			activity.mediaAdapter.setItems(activity.childItems);

			// Slide 1 always opens folder contents in DETAIL view mode.
			if(activity.currentSlide == 1)
	            activity.setViewMode(ViewMode.DETAIL);

			activity.currentFolderKey = item.key;
			activity.currentFolderName = item.name;
			activity.actionBar.setTitle(item.name);
			activity.emptyLayout.setVisibility(View.GONE);
			activity.progressView.setVisibility(View.VISIBLE);
			
			// Saves the folder grid's scroll position before leaving it, and resets the item grid
			// to the top.
			activity.folderScrollPosition = activity.folderGridView.getFirstVisiblePosition();
			activity.itemGridView.setSelection(0);
		}
		else
		{
			// Once folders have been loaded, the existing folder list is kept instead of being
			// cleared.
			if(!activity.foldersLoaded)
				activity.folderItems.clear();
			
			activity.currentFolderKey = "";
    	    activity.currentFolderName = "";
		}
		
		// Slides 2 and 3 show the progress view whichever branch ran.
		if(activity.currentSlide == 2 ||
			activity.currentSlide == 3)
			activity.progressView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// execute must be given Integer arguments, so the varargs array is an Integer[] and this
		// cast holds.
		return loadForMode((Integer[])params);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		updateListView((ArrayList)result);
	}		
	
	/**
	 * Modes 0 and 1 load image-type folders with types 1 and 4; their items reach the UI through
	 * posted runnables, so the returned list stays empty. Mode 2 fills it with audio and mode 3
	 * with documents. Any other mode returns an empty list. An exception is only logged, and
	 * whatever had been added is still returned.
	 */
	protected ArrayList loadForMode(Integer...params)
	{	
		ArrayList<MediaChooserActivity.Item> list = new ArrayList<MediaChooserActivity.Item>();
		
		try
		{
			switch (params[0])
			{
			case 0:
				loadItemChildren(1, item);
				break;

			case 1:
				loadItemChildren(4, item);
				break;

			case 2:
				queryAudioMedia(activity, list);
				break;

			case 3:
				// The activity serves both as the Context for the query and as the FileFilter
				// applied to each row.
				queryDocumentMedia(activity, activity, list);
				break;

			default:
				break;
			}
		}
		catch (Exception e)
		{
			Logger.log("select_explorer", e.toString());
		}

		return list;
	}

	private void loadItemChildren(int type, MediaChooserActivity.Item item)
	{
		MediaChooserActivity.Item curItem;
		ArrayList<MediaChooserActivity.Item> list = new ArrayList<MediaChooserActivity.Item>();

		// Folder entries are queried only in folder-list mode and only while no folders are
		// present, so later calls reuse the folders already loaded.
		if (activity.isFolderList && activity.folderItems.isEmpty())
		{
			loadFolderEntries(list, type);
			loadThumbnails(list);
		}

		if (item != null)
		{
			// Walks the first item.count entries of the folder's media list, stopping at once if
			// the task is cancelled. Thumbnails are fetched here on the worker thread.
			for (int i = 0, itemSize = item.count; i < itemSize; ++i)
			{
				if (isCancelled())
				{
					Logger.log("select_explorer", "onCancelled ");
					return;
				}

				MediaItem mediaItem = item.mediaList.getItem(i);
				Logger.log("image", ((MediaItemInfo) mediaItem).getPath());
				curItem = new MediaChooserActivity.Item(type, mediaItem, activity.currentFolderKey);

				// The add is posted before its thumbnail update. The handler runs posts in order,
				// so the item already exists when setThumbnail reaches it.
				activity.handler.post(new ItemAddRunnable(this, curItem));
				Bitmap bitmap = mediaItem.getThumbnail();
				
				activity.handler.post(new ThumbnailUpdateRunnable(this, curItem, i, bitmap));
			}
		}
	}

	/**
	 * Each bucket becomes one folder Item holding its own query result, posted to the UI as soon
	 * as it is built. Keys are sorted by display name, so folders appear alphabetically.
	 */
	private void loadFolderEntries(ArrayList list, int type)
	{
		MediaQueryResult imageList = ImageManager.query(activity.getContentResolver(),
			StorageLocation.ALL, type, 1, null);

		HashMap displayMap = imageList.getBucketMap();
		// The bucket map is taken before the query result is closed, and only the map is used
		// afterwards.
		imageList.close();
		String key;
		String folderName;
		List keys = new ArrayList(displayMap.keySet());

		Collections.sort(keys, new MapValueComparator(this, displayMap));

		Iterator iterator = keys.iterator();
		while (iterator.hasNext())
		{
			key = (String) iterator.next();
			
			// Null bucket keys are skipped and produce no folder.
			if (key != null)
			{
				MediaQueryResult result = activity.queryBucket(type, key, activity.getContentResolver());
				
				folderName = (String) displayMap.get(key);
				MediaChooserActivity.Item item = new MediaChooserActivity.Item(type, key, folderName, result);
				list.add(item);
				
				activity.handler.post(new ItemUpdateRunnable(this, item));
			}
		}
	}

	/**
	 * Runs after all folders are built and posts one thumbnail per folder in the same order. On
	 * cancellation it stops, leaving the remaining folders without thumbnails. The index is used
	 * only for logging.
	 */
	private void loadThumbnails(ArrayList list)
	{
		int index = 0;
		ArrayList<MediaChooserActivity.Item> itemList = list;

		MediaChooserActivity.Item item;

		Bitmap bitmap;
		Iterator<MediaChooserActivity.Item> iterator = itemList.iterator();

		while (iterator.hasNext())
		{
			if (isCancelled())
			{
				break;
			}

			item = iterator.next();
			bitmap = activity.getFolderThumbnail(item.mediaList);
			Logger.log("select_explorer", "updateThumbBitmap " + index);
			activity.handler.post(new ThumbnailSetRunnable(this, item, bitmap));
			
			++index;
		}
	}

	private void queryAudioMedia(Context context, ArrayList list)
	{
		Cursor cursor = null;
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		try
		{
			// With no selection, every external audio row is read. The five projected columns are
			// what readCursor expects.
			cursor = context.getContentResolver().query(uri,
					new String[] {
						android.provider.BaseColumns._ID,
						android.provider.MediaStore.MediaColumns.DATE_MODIFIED,
						android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
						android.provider.MediaStore.MediaColumns.DATA,
						android.provider.MediaStore.MediaColumns.SIZE },
					null, null, null);

			// A null cursor leaves the list unchanged. The finally block closes the cursor on
			// every path, including exceptions from readCursor.
			if (cursor == null)
				return;

			MediaChooserActivity.readCursor(cursor, null, list, false);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	private void queryDocumentMedia(Context context, FileFilter filter, ArrayList list)
	{
		Cursor cursor = null;
		Uri uri = MediaStore.Files.getContentUri("external");
		StringBuilder builder = new StringBuilder();

		String[] fileSuffixes = new String[] { "%.txt", "%.xls", "%.xlsx", "%.doc", "%.docx", "%.ppt",
			"%.pptx", "%.pps", "%.ppsx", "%.hwp", "%.pdf", "%.rtf", "%key.zip", "%.key", "%.numbers.zip",
			"%.numbers", "%.pages.zip", "%.html", "%.htm", };

		// media_type 0 is MediaStore's MEDIA_TYPE_NONE, so only rows that are not image, audio,
		// video or playlist are matched.
		builder.append("media_type = 0 AND (");

		// One placeholder is needed per suffix. With 19 suffixes, the loop appends 18 "_data like
		// ? OR " clauses, and the closing clause adds the 19th, which matches the 19 selection
		// arguments.
		for (int i = 0, length = fileSuffixes.length - 1; i < length; ++i)
		{
			builder.append("_data like ? OR ");
		}

		builder.append("_data like ?)");

		try
		{
			// Each suffix is a LIKE pattern with a leading % wildcard. "%.htm" therefore matches
			// names ending in .htm but not .html, which has its own pattern.
			cursor = context.getContentResolver().query(uri,
					new String[] { android.provider.BaseColumns._ID, android.provider.MediaStore.MediaColumns.DATE_MODIFIED, android.provider.MediaStore.MediaColumns.DISPLAY_NAME, android.provider.MediaStore.MediaColumns.DATA, android.provider.MediaStore.MediaColumns.SIZE },
					builder.toString(), fileSuffixes, null);

			if (cursor == null)
				return;

			// Documents pass the activity as a filter with the flag true; audio passes null and
			// false.
			MediaChooserActivity.readCursor(cursor, filter, list, true);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Runs on the UI thread and always hides the progress view. If the activity has been
	 * destroyed, nothing else runs, including clearing loadTask.
	 */
	protected void updateListView(ArrayList list)
	{
		activity.progressView.setVisibility(View.GONE);
		
		if (!activity.destroyed)
		{
			// Slides other than 0 and 1 show the returned list through fileListAdapter. Slides 0
			// and 1 already received their items through posted runnables, so only the media
			// adapter is refreshed.
			if (activity.currentSlide != 0 &&
				activity.currentSlide != 1)
			{
				if (activity.fileListAdapter != null)
				{
					if (!list.isEmpty())
					{
						activity.emptyLayout.setVisibility(View.GONE);

						activity.fileItems.addAll(list);
						activity.fileListAdapter.notifyDataSetChanged();
					}
					else
					{
						activity.emptyLayout.setVisibility(View.VISIBLE);
						activity.emptyText.setText(R.string.add_file_msg_folder_empty);
						activity.emptyImage.setImageResource(R.drawable.ic_empty_folder);
					}
				}
			}
			else if (activity.mediaAdapter != null)
			{
				// The empty notice appears only when both the adapter and the folder list have
				// nothing to show.
				if (activity.mediaAdapter.getCount() <= 0 &&
					activity.folderItems.size() <= 0)
				{
					activity.emptyLayout.setVisibility(View.VISIBLE);
					activity.emptyText.setText(R.string.add_file_msg_folder_empty);
					activity.emptyImage.setImageResource(R.drawable.ic_empty_folder);
				}
				else
				{
					activity.emptyLayout.setVisibility(View.GONE);
					activity.mediaAdapter.notifyDataSetChanged();
					
					// Marking folders as loaded stops the next onPreExecute from clearing
					// folderItems.
					if (activity.isFolderList)
						activity.foldersLoaded = true;
				}
			}

			activity.loadTask = null;
		}
	}
}
