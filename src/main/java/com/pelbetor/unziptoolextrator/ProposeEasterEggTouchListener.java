/*
 * Consumes every touch on the view it is attached to by returning true, so the view's own touch
 * handling never runs.
 */
package com.pelbetor.unziptoolextrator;

import android.view.MotionEvent;
import android.view.View;

class ProposeEasterEggTouchListener implements View.OnTouchListener {
    final ProposeEasterEggActivity activity;

    ProposeEasterEggTouchListener(ProposeEasterEggActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
