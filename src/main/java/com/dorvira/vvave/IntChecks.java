/*
 * Offers two static tests of an int against zero.
 */
package com.dorvira.vvave;

/**
 * Check values.
 */
public final class IntChecks {

    public static boolean isZero(int value) {
        return value == 0;
    }

    public static boolean isNonZero(int value) {
        return value != 0;
    }
}
