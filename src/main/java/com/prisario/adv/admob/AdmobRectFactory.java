/*
 * Keeps a context and one rect unit id, set at construction and never changed.
 */
package com.prisario.adv.admob;

import android.content.Context;

/**
 * Makes rect ads of one unit id.
 */
public class AdmobRectFactory {
    private final Context mContext;
    private final String mUnitId;

    public AdmobRectFactory(Context context, String unitId) {
        this.mContext = context;
        this.mUnitId = unitId;
    }

    public String getUnitId() {
        return mUnitId;
    }
}
