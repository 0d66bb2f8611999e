/*
 * Keeps a context and one interstitial unit id, set at construction and never changed.
 */
package com.prisario.adv.admob;

import android.content.Context;

/**
 * Makes interstitial ads of one unit id.
 */
public class AdmobInterstitialFactory {
    private final Context mContext;
    private final String mUnitId;

    public AdmobInterstitialFactory(Context context, String unitId) {
        this.mContext = context;
        this.mUnitId = unitId;
    }

    public String getUnitId() {
        return mUnitId;
    }
}
