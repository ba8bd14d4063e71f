/*
 * Base class for the slider's data: subclasses give the item count and load each thumbnail or icon
 * into a supplied view. It holds one DataSetObserver, which each set replaces.
 */
package com.dorvira.example.view;

import android.database.DataSetObserver;
import android.widget.ImageView;

public abstract class ThumbnailSliderAdapter {

    DataSetObserver observer;

    void setDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
    }

    public abstract int getCount();

    public abstract void loadThumbnail(int index, int width, int height,
                                       BoxedImageView view);

    public abstract void loadIcon(int index, ImageView view);
}
