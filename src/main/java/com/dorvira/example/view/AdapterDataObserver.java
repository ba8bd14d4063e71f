/*
 * Forwards each data-set change notification to the thumbnail slider, which then rebuilds its
 * items.
 */
package com.dorvira.example.view;

import android.database.DataSetObserver;

class AdapterDataObserver extends DataSetObserver {

    final ThumnailSlider slider;

    AdapterDataObserver(ThumnailSlider slidr) {
        slider = slidr;
    }

    @Override
    public void onChanged() {
        slider.refreshItems();
    }
}
