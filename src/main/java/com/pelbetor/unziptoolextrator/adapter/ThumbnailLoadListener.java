/*
 * Universal Image Loader listener for thumbnails of items that are not FileInfo: on completion it
 * shows the bitmap only if the task's view is still tagged with an item at the requested path, so
 * a reused view never shows another file's image.
 */
package com.pelbetor.unziptoolextrator.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelbetor.unziptoolextrator.R;
import com.dorvira.example.data.FileItem;

class ThumbnailLoadListener extends SimpleImageLoadingListener {
	final ThumbnailLoadTask2 task;
	final String path;
	
	ThumbnailLoadListener(ThumbnailLoadTask2 loadTask, String filePath) { this.task = loadTask; this.path = filePath;}
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        FileItem fitem = (FileItem) task.view.getTag();
        // The path captured when the task ran is compared, since the listener keeps no item
        // reference of its own.
        if (fitem != null && fitem.getPath().equals(path)) {
            task.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            task.view.setImageBitmap(bitmap);
            task.view.setBackgroundResource(R.drawable.border_list_thumb);
        } 
        
    }
}
