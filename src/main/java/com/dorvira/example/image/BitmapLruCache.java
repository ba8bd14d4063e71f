/*
 * An android.util.LruCache of Bitmaps keyed by NameSizeKey. Its capacity is measured in bytes,
 * since each entry counts as its bitmap's byte count.
 */
package com.dorvira.example.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dorvira.example.data.NameSizeKey;

public class BitmapLruCache extends LruCache {

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        onEntryEvicted(evicted, (NameSizeKey) key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Sizes are in bytes, so the constructor's size is a byte budget; a 100x100 ARGB_8888
        // bitmap counts 40000.
        return bitmapSize((NameSizeKey) key, (Bitmap) value);
    }

    protected int bitmapSize(NameSizeKey key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * Typed hook for subclasses to override; this default passes on to LruCache's entryRemoved,
     * which does nothing.
     */
    protected void onEntryEvicted(boolean evicted, NameSizeKey key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    public BitmapLruCache(int size) {
        super(size);
    }
}
