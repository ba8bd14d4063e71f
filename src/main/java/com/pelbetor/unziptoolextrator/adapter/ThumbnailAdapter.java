/*
 * Extends the file list adapter with per-item icons: folders and the upper-folder entry get fixed
 * drawables, supported image formats get a type icon followed by a loaded thumbnail, APK files
 * show the icon read from their package archive, and other files get a type icon. FileInfo items
 * get thumbnails through ThumbnailExtractor; other items go through ImageLoader or Universal Image
 * Loader. The icon view's tag holds the FileItem it currently shows, and the callbacks compare
 * against it so a late result for a reused view is dropped.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.image.ImageFormat;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.dorvira.example.adapter.FileListAdapter;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.d.ItemsProvider;

public class ThumbnailAdapter extends FileListAdapter {

	private PackageManager pm;
	/**
	 * Shared Universal Image Loader instance; ThumbnailLoadTask2 uses it with displayOptions for
	 * items that are not FileInfo.
	 */
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	protected DisplayImageOptions displayOptions;
	
	public ThumbnailAdapter(Context context, ItemsProvider itemProvider) {
		super(context, itemProvider);
		
		pm = context.getPackageManager();
		// Memory and disk caching plus EXIF orientation apply to every thumbnail loaded through
		// that library here.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).build();
	}

	@Override
	public String getItemName(int position) {

		// A FileInfo with attributes gets a trailing asterisk, e.g. a name "notes" is shown as
		// "notes*"; all other items keep the parent's name.
		Node item = (Node) getItem(position);
		// if file has attribute
		if (item instanceof FileInfo) {
			if (((FileInfo) item).hasAttributes()) {
				return super.getItemName(position) + "*";
			}
		}
		return super.getItemName(position);
	}
	@Override
	protected String getFolderDescription(int position) {
		return super.getFolderDescription(position);
	};
	@SuppressLint("DefaultLocale")
	@Override
	protected void applyIcon(int position, ImageView iconView, boolean isTemproray) {
		FileItem fileItem = (FileItem) this.getItemNode(position);
		String extension = fileItem.getExtension();
		// Only a non-temporary bind takes over the view: it cancels the request for the item
		// tagged before, then tags the new item so callbacks can check they still match.
		if (!isTemproray) {
			FileItem oldFileItem = (FileItem) iconView.getTag();
			if (oldFileItem != null) {
				releaseThumbnail(oldFileItem);
			}
			iconView.setTag(fileItem);
		}
		// Stays 0 for ordinary files, and for any view mode other than DETAIL or BIGICON, so the
		// extension decides the icon below.
		int resId = 0;
		if (this.viewMode == ViewMode.DETAIL) {
			if (fileItem.isUpperFolder()) {
				resId = R.drawable.ic_list_upper;
				iconView.setContentDescription(context.getString(R.string.upper_folder_desc));
			} else if (fileItem.isFolder()) {
				resId = R.drawable.ic_list_dir;
				iconView.setContentDescription(context.getString(R.string.folder_desc));
			} else {
				iconView.setContentDescription(context.getString(R.string.file_desc));
			}
		} else if (this.viewMode == ViewMode.BIGICON) {
			if (fileItem.isUpperFolder()) {
				resId = R.drawable.ic_grid_upper;
				iconView.setContentDescription(context.getString(R.string.upper_folder_desc));
			} else if (fileItem.isFolder()) {
				resId = R.drawable.ic_grid_dir;
				iconView.setContentDescription(context.getString(R.string.folder_desc));
			} else {
				iconView.setContentDescription(context.getString(R.string.file_desc));
			}
		}

		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconView.setBackgroundResource(R.drawable.border_list_thumb_transparent);
		if (resId == 0) {

			int icon = FileUtils.getFileIcon(viewMode, extension);
			// The lookup uses the lowercased extension, so "JPG" and "jpg" take the same path.
			if (ImageFormat.SUPPORTED_FORMATS.contains(extension.toLowerCase())) {

			    // The type icon stays visible until the thumbnail request finishes.
			    iconView.setImageResource(icon);
			    fetchThumbnail(iconView, fileItem, isTemproray);
			} else if ("apk".equalsIgnoreCase(extension)) {

				String filePath = fileItem.getPath();
				// The archive path is set as both source directories so loadIcon can read the icon
				// from an APK that is not installed.
				PackageInfo pkgInfo = pm.getPackageArchiveInfo(filePath, 0);
				ApplicationInfo info = null;
				if (pkgInfo != null && (info = pkgInfo.applicationInfo) != null) {
					info.sourceDir = filePath;
					info.publicSourceDir = filePath;
					Drawable drawable = info.loadIcon(pm);
					if (iconView != null) {
						iconView.setImageDrawable(drawable);
					}
				} else {
					// An archive that yields no package or application info falls back to the type
					// icon.
					iconView.setImageResource(icon);
				}
			} else {
				iconView.setImageResource(icon);
		    }
		} else {
			iconView.setImageResource(resId);
		}
	}
	
	/**
	 * Cancels pending work for the item the view showed before: extractor requests are keyed by
	 * the FileInfo index, ImageLoader tasks by path.
	 */
	private void releaseThumbnail(FileItem prevFileItem) {

		if (prevFileItem instanceof FileInfo) {
			ThumbnailExtractor te = ThumbnailExtractor.getInstance();
			if (te != null) {
				te.removeRequest(((FileInfo) prevFileItem).getIndex());
			}
		} else {
			ImageLoader.getInstance().cancelTask(prevFileItem.getPath());
		}
	}
	
	private void fetchThumbnail(ImageView iconView, final FileItem fileItem, boolean isTemproray) {
	    
        // Temporary binds only queue a lookup, with a callback that applies the result without
        // checking the view's tag.
        if (isTemproray) {
            if (fileItem instanceof FileInfo) {
                ThumbnailExtractor.getInstance().queueThumbnail(((FileInfo) fileItem).getRelativePath(), fileItem.getDate(),
                        new ThumbnailCallback(this, iconView, fileItem, true));
            } else {
                ImageLoader.getInstance().fetchCachedThumbnail(fileItem.getPath(), fileItem.getDate(),
                        new ThumbnailCallback(this, iconView, fileItem, true));
            }

        } else {
            // The task sizes its request from the view's measured width and height.
            Runnable run = new ThumbnailLoadTask2(this, fileItem, iconView);

            // wait for the view to be measured before loading a sized thumbnail
            if (iconView.getMeasuredWidth() == 0 || iconView.getMeasuredHeight() == 0) {
                    iconView.post(run);
            } else {
                    run.run();
            }
        }
	}
}
