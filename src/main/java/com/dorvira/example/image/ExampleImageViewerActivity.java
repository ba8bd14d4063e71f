/*
 * Supplies the image viewer with items taken from the launching intent: a folder name for the
 * title, a parcelable list of Node entries and a starting index. Each full-size or scaled page
 * request wraps the viewer's callback in a new BitmapLoadCallback. It then passes the item's path
 * and date to the ImageLoader singleton, and unloading cancels the loader task for that path.
 * Items are removed from the same list that getItemCount measures, so the count shrinks with each
 * removal.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;

import com.dorvira.lib.baseexplorer.b.Node;

import java.util.ArrayList;

public class ExampleImageViewerActivity extends ImageViewerActivity {

    protected ArrayList imageItems;

    @Override
    protected int readIntentExtras(Bundle savedInstanceState) {

        String folderName = getIntent().getStringExtra("image_folder_name");

        getActionBar().setTitle(folderName);
        setTitle("Image Viewr");
        imageItems = getIntent().getParcelableArrayListExtra("image_file_infos");
        int currentIndex = getIntent().getIntExtra("selected_position", 0);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The loader's target size becomes the display size, for example 1080x1920. This runs from
        // the base onCreate before any adapter exists or any page is requested.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.setTargetSize(size.x, size.y);
        return currentIndex;
    }

    @Override
    public int getItemCount() {
        return imageItems.size();
    }

    public Node getItem(int position) {
        return (Node) this.imageItems.get(position);
    }

    @Override
    protected void removeItem(int position) {
        // An index at or past the end is ignored instead of throwing.
        if(position < this.imageItems.size())
            this.imageItems.remove(position);
    }

    @Override
    protected void uncacheBitmap(int position, Bitmap bitmap) {
        // Looks the item up and keeps nothing, so caching or uncaching stores no bitmap here.
        getItem(position);
    }

    @Override
    protected void cacheBitmap(int position, Bitmap bitmap) {
        getItem(position);
    }

    @Override
    protected void loadImage(int position, ThumbnailCallback callback) {
        Node item = getItem(position);
        // A fresh wrapper per request gives each request its own progress state.
        BitmapLoadCallback loadCallback = new BitmapLoadCallback(ExampleImageViewerActivity.this, callback);
        ImageLoader.getInstance().requestImage(item.getPath(), item.getDate(), loadCallback);

    }

    @Override
    protected void loadImageScaled(int position, int maxWidth, int maxHeight, ThumbnailCallback callback) {
        Node item = getItem(position);
        BitmapLoadCallback loadCallback = new BitmapLoadCallback(ExampleImageViewerActivity.this, callback);
        ImageLoader.getInstance().requestThumbnail(item.getPath(), item.getDate(), maxWidth, maxHeight, loadCallback);
    }

    @Override
    protected void unloadImage(int position) {
        Node item = getItem(position);
        // Cancellation uses the same path key that both request methods pass to the loader.
        ImageLoader.getInstance().cancelTask(item.getPath());
    }

    @Override
    protected void updateContentDescription(ImageView view, int position) {
        Node item = getItem(position);
        // A null entry in the list leaves the view's existing description in place.
        if (item != null) {
            view.setContentDescription(item.getName());
        }
    }

    @Override
    protected String getLogTag() {
        return "ExampleImageViewerActivity";
    }

}
