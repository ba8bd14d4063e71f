/*
 * Holds the shared log tag, and the private constructor blocks instantiation.
 */
package com.dorvira.vvave;

public final class VVaveConstants {
    /**
     * Hide.
     */
    private VVaveConstants() {
    }

    public static final String LOG_PREFIX = "VVave";
}
