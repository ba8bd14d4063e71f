package com.media.cache.core;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for com.media.cache.core.CacheManager, a media cache library that no registry serves.
 * Its only caller, FilePresenter.clearCache, uses getInstance().clear(): this empties the image
 * caches the app keeps through Universal Image Loader (memory and disk), once it is initialised.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    public void clear() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
            loader.clearDiskCache();
        }
    }
}
