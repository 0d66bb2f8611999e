/*
 * Maps names to rect, banner and interstitial loaders, with one map per kind. A name may therefore
 * be used once in each kind without clashing.
 */
package com.prisario.adv.base.loader;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each loader under its name.
 */
public class ControllerHolder {
    /**
     * These are plain HashMaps with no locking, so registration and lookups need outside
     * coordination if several threads use them.
     */
    private final Map<String, DefaultRectLoader> mRectControllers = new HashMap<>();
    private final Map<String, DefaultBannerLoader> mBannerControllers = new HashMap<>();
    private final Map<String, DefaultInterstitialLoader> mInterstitialControllers = new HashMap<>();

    public void registerRectController(String name, DefaultRectLoader loader) {
        // Registering a name that is already in the map replaces the earlier loader.
        mRectControllers.put(name, loader);
    }

    public void registerBannerController(String name, DefaultBannerLoader loader) {
        mBannerControllers.put(name, loader);
    }

    public void registerInterstitialController(String name, DefaultInterstitialLoader loader) {
        mInterstitialControllers.put(name, loader);
    }

    public DefaultRectLoader getRectController(String name) {
        // Returns null for a name that was never registered; callers must handle that.
        return mRectControllers.get(name);
    }

    public DefaultBannerLoader getBannerController(String name) {
        return mBannerControllers.get(name);
    }

    public DefaultInterstitialLoader getInterstitialController(String name) {
        return mInterstitialControllers.get(name);
    }
}
