/*
 * Stand-in for the mobile ad SDK (not the real SDK; no ad service is reached): only the members
 * this library calls. See the README.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.WeakHashMap;

public class MobileAds {
    private static final WeakHashMap<Context, RewardedVideoAd> REWARDED_ADS = new WeakHashMap<>();

    /** One instance per context. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        RewardedVideoAd ad = REWARDED_ADS.get(context);
        if (ad == null) {
            ad = new RewardedVideoAd();
            REWARDED_ADS.put(context, ad);
        }
        return ad;
    }
}
