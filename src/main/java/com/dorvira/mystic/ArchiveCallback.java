/*
 * Declares the single close callback that Archive passes to its native operations.
 */
package com.dorvira.mystic;

public interface ArchiveCallback {
    void close();
}
