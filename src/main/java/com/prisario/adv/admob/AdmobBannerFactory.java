/*
 * Keeps a context and one banner unit id, set at construction and never changed.
 */
package com.prisario.adv.admob;

import android.content.Context;

/**
 * Makes banner ads of one unit id.
 */
public class AdmobBannerFactory {
    private final Context mContext;
    private final String mUnitId;

    public AdmobBannerFactory(Context context, String unitId) {
        this.mContext = context;
        this.mUnitId = unitId;
    }

    public String getUnitId() {
        return mUnitId;
    }
}
