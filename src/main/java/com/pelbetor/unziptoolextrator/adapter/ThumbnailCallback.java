/*
 * Receives a thumbnail from ThumbnailExtractor or ImageLoader and puts it on the icon view.
 * Temporary callbacks apply it directly; others apply it only if the view's tag still equals the
 * requested item, since the view may have been rebound while loading. A bitmap that ends up not
 * shown is recycled unless the matching cache still holds it, so cached bitmaps stay usable by
 * later binds.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.image.LoadCallback;

class ThumbnailCallback implements LoadCallback {

    final ThumbnailAdapter adapter;
    private ImageView imageView;
    private FileItem item;
    private boolean isTemproray;
    /**
     * Holds the last value passed to onProgress; the three-argument constructor starts it at 1.
     */
    private long loadId;
    
    public ThumbnailCallback(ThumbnailAdapter thumbnailAdapter, ImageView iconView, FileItem fileItem) {
            this(thumbnailAdapter, iconView, fileItem, false);
            loadId = 1;
    }

    public ThumbnailCallback(ThumbnailAdapter thumbnailAdapter, ImageView iconView, FileItem fileItem, boolean isTemproray) {
            adapter = thumbnailAdapter;
            this.imageView = iconView;
            this.item = fileItem;
            this.isTemproray = isTemproray;
    }

    @Override
    public void onProgress(long progress) {
            loadId = progress;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
            // Null or already recycled bitmaps are ignored, since drawing a recycled bitmap fails.
            if (bitmap != null && !bitmap.isRecycled()) {
                    if (isTemproray) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(bitmap);
                            imageView.setBackgroundResource(R.drawable.border_list_thumb);
                    } else {
                            FileItem fitem = (FileItem) imageView.getTag();
                            // Compared with the item applyIcon tagged at the latest non-temporary
                            // bind of this view.
                            if (fitem != null && fitem.equals(item)) {
                            	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setBackgroundResource(R.drawable.border_list_thumb);
                            } else {
                                    // the view was reused: drop the bitmap unless a cache still holds it
                                    if (item instanceof FileInfo) {
                                            // FileInfo results are checked in the extractor's
                                            // cache, others in ImageLoader's bitmap cache keyed by
                                            // path and date.
                                            if (!ThumbnailExtractor.getInstance().isThumbnailCached((FileInfo) item))
                                                    bitmap.recycle();
                                    } else {
                                            if (!ImageLoader.getInstance().isInBitmapCache(item.getPath(), item.getDate()))
                                                    bitmap.recycle();
                                    }
                            }
                    }
            }
    }

    @Override
    public void onLoadStart() {

    }
}
