/*
 * Stand-in for the mobile ad SDK (not the real SDK; no ad service is reached): only the members
 * this library calls. See the README.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Has no ad to load: loadAd only keeps what it was asked for.
 */
public class RewardedVideoAd {
    private String adUnitId;
    private AdRequest adRequest;

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        this.adRequest = request;
    }

    /** For tests: the unit id of the last loadAd. */
    public String getAdUnitId() {
        return adUnitId;
    }

    /** For tests: the request of the last loadAd. */
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
