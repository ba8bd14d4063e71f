package com.dorvira.example.view;

import android.widget.ImageView;

/**
 * The listener callback for reacting when the thumbnail is clicked on.
 */
public interface OnThumbnailClickListener {

    /**
     * Called when the thumbnail is clicked on once.
     *
     * @param slider The slider view where this is fired.
     * @param view The clicked image view item.
     * @param index The index of the thumbnail.
     */
    public void onThumbnailClick(ThumnailSlider slider, ImageView view, int index);
}
