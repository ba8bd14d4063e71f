package com.pelbetor.unziptoolextrator.Indicator;

import android.support.v4.view.dc;

/**
 * Adds no methods of its own beyond dc.
 */
public interface PageIndicator extends dc {
}
