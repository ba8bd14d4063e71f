package com.pelbetor.unziptoolextrator.adapter;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.image.ResizedExtractRequest;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.dorvira.example.data.FileItem;

class ThumbnailLoadTask2 implements Runnable {

    final ThumbnailAdapter adapter;
    final FileItem item;
    final ImageView view;

    ThumbnailLoadTask2(ThumbnailAdapter thumbnailAdapter, FileItem fileItem, ImageView imageView) {
            adapter = thumbnailAdapter;
            item = fileItem;
            view = imageView;
    }

    @Override
    public void run() {
            // FileInfo items with attributes, or any FileInfo when no extractor instance exists,
            // get no request and keep their type icon.
            if (item instanceof FileInfo) {
                    FileInfo fileInfo = (FileInfo) item;
                    // not queued from the cache: extract a resized thumbnail
                    if (!fileInfo.hasAttributes() && ThumbnailExtractor.getInstance() != null && !ThumbnailExtractor.getInstance().queueThumbnail(((FileInfo) item).getRelativePath(),
                                            item.getDate(), new ThumbnailCallback(adapter, view, item))) {
                            
                            ResizedExtractRequest extractRequest = new ResizedExtractRequest(
                                            fileInfo.getIndex(), fileInfo.getTag(), view.getMeasuredWidth(), view.getMeasuredHeight(), new ThumbnailCallback(adapter, view, item));
                            ThumbnailExtractor.getInstance().enqueue(extractRequest);
                    }
            } else {
                final String  fPath = item.getPath();                
                adapter.imageLoader.loadImage("file://" + item.getPath(), new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight()), adapter.displayOptions, new ThumbnailLoadListener(this, fPath));
            }
    }
}
