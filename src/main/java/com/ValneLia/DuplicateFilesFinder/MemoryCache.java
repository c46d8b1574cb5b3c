package com.ValneLia.DuplicateFilesFinder;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded images kept in memory by path. The screens empty it before they show a new list.
 */
public class MemoryCache {
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<>());

    public void clear() {
        cache.clear();
    }
}
