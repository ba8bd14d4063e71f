/*
 * Storage areas to choose from: none, internal, external, or all.
 */
package com.pelbetor.unziptoolextrator.image;

public enum StorageLocation {
    NONE,
    INTERNAL,
    EXTERNAL,
    ALL;

    private StorageLocation() {
    }
}
