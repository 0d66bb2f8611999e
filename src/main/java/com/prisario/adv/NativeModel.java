/*
 * Keeps a small cache of AdMob native ads in the app-install and content formats, and turns them
 * into inflated, bound ad views. checkAndLoadNativeAd tops up the cache with one AdLoader request
 * per free slot; the loaded callbacks on this object append ads, and each request's AdListener
 * lowers the pending counter whether it succeeds or fails. getNativeAdView takes the oldest cached
 * ad, inflates the layout for its format, binds it and then tops up again. loadNativeAdViewAsync
 * uses a cached ad when there is one and otherwise sends a one-off request that fills the parent
 * directly. setAllowed gates all of this.
 */
package com.prisario.adv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.prisario.adv.admob.AdmobRequestBuilder;
import com.prisario.adv.base.Decoder;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeModel implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener {
    /**
     * When false, requests register only the content format, so app-install ads are neither
     * requested nor shown; defaults to false.
     */
    private boolean isAppAdAllowed;

    /**
     * Ads loaded but not yet shown, oldest first: callbacks append, getNativeAdView removes index
     * 0.
     */
    private final List<NativeAd> mNativeAdCache = new LinkedList<>();
    /**
     * Upper bound on cached plus pending ads; 0 turns loading off in checkAndLoadNativeAd.
     */
    private int mMaxCacheCount = 1;
    private boolean isAllowed = true;
    /**
     * Requests started but not yet answered; each request keeps the instance that was current when
     * it started.
     */
    private AtomicInteger mTaskCount = new AtomicInteger();

    /**
     * Stored encoded and passed through Decoder.decodeString each time a loader is built.
     */
    private String mNativeId;
    private Context mContext;

    public NativeModel(Context context, String nativeId) {
        this.mNativeId = nativeId;
        this.mContext = context;

    }

    /**
     * Applies from the next top-up; lowering it below the cache size drops nothing, the free-slot
     * count just comes out zero or negative.
     */
    public void setMaxCacheCount(int maxCacheCount) {
        this.mMaxCacheCount = maxCacheCount;
    }

    public void setAppAdAllowed(boolean appAdAllowed) {
        this.isAppAdAllowed = appAdAllowed;
    }

    public void checkAndLoadNativeAd() {
        if (mMaxCacheCount == 0 || !isAllowed) {
            return;
        }
        // slots left after cached ads and pending requests
        int count = mMaxCacheCount - mTaskCount.get() - mNativeAdCache.size();
        // E.g. max 3 with one pending and one cached gives 1, so one request starts; 0 or below
        // starts none.
        if (count > 0) {
            loadNativeAd(count);
        }
    }

    /**
     * Returns null when the cache is empty or the ad is of neither format, so callers must handle
     * null; the taken ad leaves the cache either way.
     */
    public NativeAdView getNativeAdView(int appInstallLayoutId, int contentLayoutId) {
        NativeAdView adView = null;
        if (mNativeAdCache.size() > 0) {
            // Display a native ad.
            NativeAd nativeAd = mNativeAdCache.remove(0);
            if (nativeAd != null) {
                if (nativeAd instanceof NativeAppInstallAd) {
                    adView = new NativeAppInstallAdView(mContext);
                    View childView = LayoutInflater.from(mContext).inflate(appInstallLayoutId, null);
                    // Explicit params are needed because inflating with a null root drops the
                    // layout's own root params.
                    adView.addView(childView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    bindNativeAppInstallAdView((NativeAppInstallAdView) adView, (NativeAppInstallAd) nativeAd);
                } else if (nativeAd instanceof NativeContentAd) {
                    adView = new NativeContentAdView(mContext);
                    View childView = LayoutInflater.from(mContext).inflate(contentLayoutId, null);
                    adView.addView(childView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    bindNativeContentAdView((NativeContentAdView) adView, (NativeContentAd) nativeAd);
                }
            }
        }
        // Runs even when nothing was shown: taking an ad frees a slot, and an empty cache is
        // refilled up to the limit.
        checkAndLoadNativeAd();

        return adView;
    }

    /**
     * Does nothing when disallowed; otherwise the parent is cleared first, so an old ad disappears
     * even if no new one arrives. A one-off result goes straight into the parent and is counted in
     * neither the cache nor mTaskCount.
     */
    public void loadNativeAdViewAsync(final ViewGroup parent, final int appInstallLayoutId, final int contentLayoutId) {
        if (isAllowed) {
            parent.removeAllViews();
            final NativeAdView view = getNativeAdView(appInstallLayoutId, contentLayoutId);
            if (view != null) {
                parent.addView(view);
            } else {
                try {
                    // Any exception while decoding the id or building and starting the loader is
                    // printed and the parent stays empty.
                    AdLoader.Builder builder = new AdLoader.Builder(mContext, Decoder.decodeString(mNativeId));
                    if (isAppAdAllowed) {
                        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                NativeAppInstallAdView adView = new NativeAppInstallAdView(mContext);
                                View childView = LayoutInflater.from(mContext).inflate(appInstallLayoutId, null);
                                adView.addView(childView, params);
                                bindNativeAppInstallAdView(adView, nativeAppInstallAd);
                                parent.addView(adView);
                            }
                        });
                    }
                    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            NativeContentAdView adView = new NativeContentAdView(mContext);
                            View childView = LayoutInflater.from(mContext).inflate(contentLayoutId, null);
                            adView.addView(childView, params);
                            bindNativeContentAdView(adView, nativeContentAd);
                            parent.addView(adView);
                        }
                    });
                    // Video assets start with sound on; loadNativeAd uses the same options.
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions((new VideoOptions.Builder()
                            .setStartMuted(false)
                            .build())).build());
                    AdLoader adLoader = builder.build();
                    adLoader.loadAd(AdmobRequestBuilder.getAdmobRequest());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Finds asset views by fixed ids in the inflated layout; an id the layout lacks gives null and
     * that asset is skipped. Views are registered with the ad view, filled, and setNativeAd comes
     * last.
     */
    private NativeAdView bindNativeContentAdView(NativeContentAdView adView, NativeContentAd ad) {
        ImageView image = (ImageView) adView.findViewById(R.id.admob_native_item_image);
        TextView headline = (TextView) adView.findViewById(R.id.admob_native_item_headline);
        TextView body = (TextView) adView.findViewById(R.id.admob_native_item_body);
        TextView cta = (TextView) adView.findViewById(R.id.admob_native_item_action);
        ImageView logo = (ImageView) adView.findViewById(R.id.admob_native_item_logo);
        TextView advertiser = (TextView) adView.findViewById(R.id.admob_native_item_advertiser);

        adView.setImageView(image);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        adView.setLogoView(logo);
        adView.setAdvertiserView(advertiser);

        List<NativeAd.Image> images = ad.getImages();

        // Only the first image is used; an empty list leaves the inflated image as it was.
        if (images.size() > 0 && image != null) {
            image.setImageDrawable(images.get(0).getDrawable());
        }

        if (headline != null) {

            if (ad.getHeadline() == null) {
                // INVISIBLE rather than GONE keeps the field's space, so the layout does not shift
                // when an ad lacks it.
                headline.setVisibility(View.INVISIBLE);
            } else {
                headline.setText(ad.getHeadline());
                headline.setVisibility(View.VISIBLE);
            }
        }

        if (body != null) {

            if (ad.getBody() == null) {
                body.setVisibility(View.INVISIBLE);
            } else {
                body.setText(ad.getBody());
                body.setVisibility(View.VISIBLE);
            }
        }

        if (cta != null) {

            if (ad.getCallToAction() == null) {
                cta.setVisibility(View.INVISIBLE);
            } else {
                cta.setText(ad.getCallToAction());
                cta.setVisibility(View.VISIBLE);
            }
        }
        if (advertiser != null) {

            if (ad.getAdvertiser() == null) {
                advertiser.setVisibility(View.INVISIBLE);
            } else {
                advertiser.setText(ad.getAdvertiser());
                advertiser.setVisibility(View.VISIBLE);
            }
        }

        if (logo != null) {

            if (ad.getLogo() == null) {
                logo.setVisibility(View.INVISIBLE);
            } else {
                logo.setImageDrawable(ad.getLogo().getDrawable());
                logo.setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(ad);

        return adView;
    }

    /**
     * Same pattern as the content binder, plus icon, price, store and star rating.
     */
    private NativeAdView bindNativeAppInstallAdView(NativeAppInstallAdView adView, NativeAppInstallAd ad) {
        ImageView image = (ImageView) adView.findViewById(R.id.admob_native_item_image);
        ImageView icon = (ImageView) adView.findViewById(R.id.admob_native_item_icon);
        TextView headline = (TextView) adView.findViewById(R.id.admob_native_item_headline);
        TextView body = (TextView) adView.findViewById(R.id.admob_native_item_body);
        TextView cta = (TextView) adView.findViewById(R.id.admob_native_item_action);
        TextView store = (TextView) adView.findViewById(R.id.admob_native_item_store);
        TextView price = (TextView) adView.findViewById(R.id.admob_native_item_price);
        RatingBar rating = (RatingBar) adView.findViewById(R.id.admob_native_item_rating);

        adView.setImageView(image);
        adView.setIconView(icon);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        adView.setPriceView(price);
        adView.setStoreView(store);
        adView.setStarRatingView(rating);

        List<NativeAd.Image> images = ad.getImages();

        if (images.size() > 0 && image != null) {
            image.setImageDrawable(images.get(0).getDrawable());
        }

        // Unlike the text fields, a missing icon or image is not hidden; the view keeps whatever
        // the layout set.
        if (ad.getIcon() != null && icon != null) {
            icon.setImageDrawable(ad.getIcon().getDrawable());
        }

        if (headline != null) {

            if (ad.getHeadline() == null) {
                headline.setVisibility(View.INVISIBLE);
            } else {
                headline.setText(ad.getHeadline());
                headline.setVisibility(View.VISIBLE);
            }
        }

        if (body != null) {

            if (ad.getBody() == null) {
                body.setVisibility(View.INVISIBLE);
            } else {
                body.setText(ad.getBody());
                body.setVisibility(View.VISIBLE);
            }
        }

        if (cta != null) {

            if (ad.getCallToAction() == null) {
                cta.setVisibility(View.INVISIBLE);
            } else {
                cta.setText(ad.getCallToAction());
                cta.setVisibility(View.VISIBLE);
            }
        }
        if (price != null) {

            if (ad.getPrice() == null) {
                price.setVisibility(View.INVISIBLE);
            } else {
                price.setText(ad.getPrice());
                price.setVisibility(View.VISIBLE);
            }
        }

        if (store != null) {

            if (ad.getStore() == null) {
                store.setVisibility(View.INVISIBLE);
            } else {
                store.setText(ad.getStore());
                store.setVisibility(View.VISIBLE);
            }
        }
        if (rating != null) {

            if (ad.getStarRating() == null) {
                rating.setVisibility(View.INVISIBLE);
            } else {
                // The SDK gives the rating as a Double; RatingBar takes a float.
                rating.setRating(ad.getStarRating().floatValue());
                rating.setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(ad);

        return adView;
    }

    /**
     * Disabling drops cached ads and starts a new pending count; requests still in flight answer
     * to the old one. Enabling again does not start loading by itself.
     */
    public void setAllowed(boolean allowed) {
        this.isAllowed = allowed;
        if (!allowed) {
            mNativeAdCache.clear();
            // A fresh counter rather than a reset to zero: late decrements from old requests hit
            // the discarded instance and cannot push the new count below zero.
            mTaskCount = new AtomicInteger();
        }
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        Logger.e("NativeModel", "onAppInstallAdLoaded");
        // Ads arriving after disabling are dropped, so requests in flight cannot refill the cache.
        if (isAllowed) {
            mNativeAdCache.add(nativeAppInstallAd);
        }
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        Logger.e("NativeModel", "onContentAdLoaded");
        if (isAllowed) {
            mNativeAdCache.add(nativeContentAd);
        }
    }

    private void loadNativeAd(int count) {
        // Post-decrement test runs the body exactly count times, e.g. 2 starts two requests.
        while (count-- > 0) {
            loadNativeAd();
        }
    }

    private void loadNativeAd() {
        Logger.e("NativeModel", "load()");
        if (!isAllowed) {
            return;
        }
        Logger.e("NativeModel", "load() allowed");

        // Callbacks must lower the counter this request raised, even if setAllowed swaps
        // mTaskCount meanwhile.
        final AtomicInteger taskCount = mTaskCount;
        try {
            AdLoader.Builder builder = new AdLoader.Builder(mContext, Decoder.decodeString(mNativeId));
            if (isAppAdAllowed) {
                // Passing this routes loaded ads into onAppInstallAdLoaded or onContentAdLoaded,
                // which fill the cache.
                builder.forAppInstallAd(this);
            }
            builder.forContentAd(this);
            // Both success and failure decrement, so each answered request frees its slot once.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Logger.e("NativeModel", "onAdLoaded");
                    taskCount.decrementAndGet();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    taskCount.decrementAndGet();
                    Logger.e("NativeModel", "onAdFailedToLoad:errorCode=" + errorCode);
                }
            });
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions((new VideoOptions.Builder()
                    .setStartMuted(false)
                    .build())).build());
            AdLoader adLoader = builder.build();
            adLoader.loadAd(AdmobRequestBuilder.getAdmobRequest());
            // Raised only after loadAd returns; if building or starting throws, the catch skips
            // this and no slot is held.
            taskCount.incrementAndGet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
