package com.prisario.adv.base.loader;

import com.prisario.adv.admob.AdmobRectFactory;

/**
 * The rect ad loader registered under a name; it keeps the factory it is made with.
 */
public class DefaultRectLoader {
    private final AdmobRectFactory mFactory;

    public DefaultRectLoader(AdmobRectFactory factory) {
        this.mFactory = factory;
    }

    public AdmobRectFactory getFactory() {
        return mFactory;
    }
}
