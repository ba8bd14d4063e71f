package com.pelbetor.unziptoolextrator;

/**
 * Tracker type identification to support separated tracker configuration(App-wide / Global).
 */
public enum TrackerType {
    APP_TRACKER,
    GLOBAL_TRACKER,
    /**
     * A third kind beyond the two named above.
     */
    ECOMMERCE_TRACKER
}
