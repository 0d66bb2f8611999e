package com.prisario.adv.base.loader;

import com.prisario.adv.admob.AdmobInterstitialFactory;

/**
 * The interstitial ad loader registered under a name; it keeps the factory it is made with.
 */
public class DefaultInterstitialLoader {
    private final AdmobInterstitialFactory mFactory;

    public DefaultInterstitialLoader(AdmobInterstitialFactory factory) {
        this.mFactory = factory;
    }

    public AdmobInterstitialFactory getFactory() {
        return mFactory;
    }
}
