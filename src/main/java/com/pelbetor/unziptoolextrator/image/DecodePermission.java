/*
 * Whether a thread may decode bitmaps; CANCEL makes BitmapManager refuse that thread.
 */
package com.pelbetor.unziptoolextrator.image;

enum DecodePermission {
    CANCEL,
    ALLOW;

    private DecodePermission() {
    }
}
