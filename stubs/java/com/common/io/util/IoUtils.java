package com.common.io.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the close-quietly helper of an I/O utility library that no registry serves
 * (core.FileStreamCallback, task.ExtractTask and setting.SettingsFragment call it). Only the member
 * its callers use.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
