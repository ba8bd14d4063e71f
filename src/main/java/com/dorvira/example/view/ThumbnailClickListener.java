/*
 * Handles a tap on one thumbnail. It records its fixed position as the slider's selected index,
 * then passes the slider, the stored image view rather than the clicked view, and the position to
 * the thumbnail listener.
 */
package com.dorvira.example.view;

import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {

    final ThumnailSlider slider;
    final int position;
    final BoxedImageView view;

    ThumbnailClickListener(ThumnailSlider sl, int pos, BoxedImageView img) {
        slider = sl;
        position = pos;
        view = img;
    }

    @Override
    public void onClick(View v) {
        slider.selectedIndex = position;
        // Call listener
        if(slider.thumbnailClickListener != null) {
            slider.thumbnailClickListener.onThumbnailClick(
                    slider, view, position);
        }
    }
}
