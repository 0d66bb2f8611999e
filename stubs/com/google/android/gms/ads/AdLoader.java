/*
 * Stand-in for the mobile ad SDK (not the real SDK; no ad service is reached): only the members
 * this library calls. See the README.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Has no ad inventory: loadAd answers on the main thread with onAdFailedToLoad(ERROR_CODE_NO_FILL),
 * unless a test has queued an ad through {@link #queueAd}; the first queued ad of a kind this
 * loader asks for goes to that kind's listener, then onAdLoaded is called.
 */
public class AdLoader {
    private static final List<NativeAd> QUEUED_ADS = new LinkedList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
        adListener = builder.adListener;
    }

    /** For tests: the next loadAd that asks for this ad's kind gets it. */
    public static void queueAd(NativeAd ad) {
        synchronized (QUEUED_ADS) {
            QUEUED_ADS.add(ad);
        }
    }

    public void loadAd(AdRequest request) {
        final NativeAd ad = takeAd();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                if (ad instanceof NativeAppInstallAd) {
                    appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else {
                    contentListener.onContentAdLoaded((NativeContentAd) ad);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private NativeAd takeAd() {
        synchronized (QUEUED_ADS) {
            Iterator<NativeAd> iterator = QUEUED_ADS.iterator();
            while (iterator.hasNext()) {
                NativeAd ad = iterator.next();
                if (ad instanceof NativeAppInstallAd ? appInstallListener != null : contentListener != null) {
                    iterator.remove();
                    return ad;
                }
            }
            return null;
        }
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
