/*
 * Process-wide map from tag to AdInfo. BaseAdActivity reads it by the tag in its intent, and both
 * accessors lock the instance.
 */
package com.cysarel.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The ads ready to show, by tag.
 */
public class AdCache {

    private static final AdCache instance = new AdCache();
    private final Map<String, AdInfo> ads = new HashMap<String, AdInfo>();

    public static AdCache getInstance() {
        return instance;
    }

    public synchronized void putAdInfo(String tag, AdInfo adInfo) {
        // Putting again under a tag replaces the earlier ad.
        ads.put(tag, adInfo);
    }

    public synchronized AdInfo getAdInfo(String tag) {
        return ads.get(tag);
    }
}
