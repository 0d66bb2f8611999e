/*
 * Wraps one loaded AdMob NativeAd so the shared native ad agent type can carry it; the ad is fixed
 * at construction.
 */
package com.prisario.adv.admob;

import com.google.android.gms.ads.formats.NativeAd;
import com.prisario.adv.base.agent.BaseAdvancedNativeAdAgent;

public class AdmobAdvancedNativeAdAgent extends BaseAdvancedNativeAdAgent {
    private final NativeAd mNativeAd;

    public AdmobAdvancedNativeAdAgent(NativeAd nativeAd) {
        this.mNativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }
}
