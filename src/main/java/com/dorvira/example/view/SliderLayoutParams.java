/*
 * Slider layout params that also carry an index for each child view.
 */
package com.dorvira.example.view;

import android.view.ViewGroup;

class SliderLayoutParams extends ViewGroup.LayoutParams {

    int index;

    public SliderLayoutParams(int width, int height) {
        super(width, height);
    }
}
