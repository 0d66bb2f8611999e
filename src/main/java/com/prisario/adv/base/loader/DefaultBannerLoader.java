package com.prisario.adv.base.loader;

import com.prisario.adv.admob.AdmobBannerFactory;

/**
 * The banner ad loader registered under a name; it keeps the factory it is made with.
 */
public class DefaultBannerLoader {
    private final AdmobBannerFactory mFactory;

    public DefaultBannerLoader(AdmobBannerFactory factory) {
        this.mFactory = factory;
    }

    public AdmobBannerFactory getFactory() {
        return mFactory;
    }
}
