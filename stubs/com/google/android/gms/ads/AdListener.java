/*
 * Stand-in for the mobile ad SDK (not the real SDK; no ad service is reached): only the members
 * this library calls. See the README.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
