package com.landarix.daviky.util;

import android.util.LruCache;

public final class InfoCache {
    private static final InfoCache INSTANCE = new InfoCache();
    private static final int MAX_ITEMS_ON_CACHE = 60;
    /**
     * Trimming the cache to this size leaves room for new entries.
     */
    private static final int TRIM_CACHE_TO = 30;

    private final LruCache<String, Object> lruCache = new LruCache<>(MAX_ITEMS_ON_CACHE);

    private InfoCache() {
    }

    public static InfoCache getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the least recently used entries until at most TRIM_CACHE_TO remain.
     */
    public void trimCache() {
        synchronized (lruCache) {
            lruCache.trimToSize(TRIM_CACHE_TO);
        }
    }
}
