/*
 * Turns a loaded AdMob native ad into a view. transformView picks the app-install or content
 * variant from the ad's runtime type and inflates the matching layout into the matching
 * NativeAdView. It then hands both to a bind method, which registers the child views with the ad
 * view and fills them from the ad's assets. The constructor supplies the layout ids as a
 * two-element array, install first and content second. When no variant applies, the result is
 * null.
 */
package com.prisario.adv.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.prisario.adv.R;
import com.prisario.adv.base.agent.BaseAdvancedNativeAdAgent;

import java.util.List;

/**
 * 默认处理admob原生广告显示
 *
 */
public class DefaultAdvanceNativeDisplayer implements BaseAdvancedNativeAdAgent.IAdvanceNativeTransformation {
    /**
     * Zero means no layout was supplied for that ad type, and transformView then never renders
     * that type.
     */
    private int appInstallLayoutId;
    private int contentLayoutId;

    /**
     * Expects exactly {installLayout, contentLayout}. A null array or any other length leaves both
     * ids at zero, so every transformView call returns null. For example, a one-element array
     * disables both types rather than setting only the install layout.
     */
    public DefaultAdvanceNativeDisplayer(int[] resLayouts) {
        if (resLayouts == null || resLayouts.length != 2) {
            return;
        }
        appInstallLayoutId = resLayouts[0];
        contentLayoutId = resLayouts[1];
    }

    @Override
    public View transformView(Context context, BaseAdvancedNativeAdAgent agent) {
        NativeAdView adView = null;
        // The cast assumes the agent is an AdmobAdvancedNativeAdAgent; any other agent type throws
        // ClassCastException here.
        NativeAd nativeAd = ((AdmobAdvancedNativeAdAgent) agent).getNativeAd();
        // A null ad, an ad of neither type, or a zero layout id for the ad's type all fall through
        // to return null, so callers must handle a null view.
        if (nativeAd != null) {
            if (nativeAd instanceof NativeAppInstallAd && appInstallLayoutId != 0) {
                adView = new NativeAppInstallAdView(context);
                // Inflating with a null parent drops the layout root's own layout params. The
                // explicit params passed to addView then make the content fill the ad view's width
                // and wrap its height.
                View view = LayoutInflater.from(context).inflate(appInstallLayoutId, null);
                adView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Binding runs after the inflated layout is attached, so findViewById on the ad
                // view can reach its children.
                bindNativeAppInstallAdView((NativeAppInstallAdView) adView, (NativeAppInstallAd) nativeAd);
            } else if (nativeAd instanceof NativeContentAd && contentLayoutId != 0) {
                adView = new NativeContentAdView(context);
                View view = LayoutInflater.from(context).inflate(contentLayoutId, null);
                adView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                bindNativeContentAdView((NativeContentAdView) adView, (NativeContentAd) nativeAd);
            }
        }
        return adView;
    }

    /**
     * 填充数据
     */
    private void bindNativeContentAdView(NativeContentAdView adView, NativeContentAd nativeContentAd) {
        // Any of these lookups gives null when the layout lacks that id. The results go to the
        // register calls as they are, and each fill step below checks for null before using a
        // view.
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.admob_native_item_image);
        TextView headlineView = (TextView) adView.findViewById(R.id.admob_native_item_headline);
        TextView descriptionView = (TextView) adView.findViewById(R.id.admob_native_item_body);
        TextView callToActionView = (TextView) adView.findViewById(R.id.admob_native_item_action);
        ImageView logoView = (ImageView) adView.findViewById(R.id.admob_native_item_logo);
        TextView advertiserView = (TextView) adView.findViewById(R.id.admob_native_item_advertiser);
        adView.setImageView(mainImageView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(descriptionView);
        adView.setCallToActionView(callToActionView);
        adView.setLogoView(logoView);
        adView.setAdvertiserView(advertiserView);

        // Only the first image is shown; an empty list leaves the main image view with whatever
        // the layout gave it.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0 && mainImageView != null) {
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // A missing text asset makes its view INVISIBLE rather than GONE, so the view keeps its
        // space and the surrounding layout does not shift.
        if (headlineView != null) {
            if (nativeContentAd.getHeadline() == null) {
                headlineView.setVisibility(View.INVISIBLE);
            } else {
                headlineView.setText(nativeContentAd.getHeadline());
                headlineView.setVisibility(View.VISIBLE);
            }
        }
        if (descriptionView != null) {
            if (nativeContentAd.getBody() == null) {
                descriptionView.setVisibility(View.INVISIBLE);
            } else {
                descriptionView.setText(nativeContentAd.getBody());
                descriptionView.setVisibility(View.VISIBLE);
            }
        }
        if (callToActionView != null) {
            if (nativeContentAd.getCallToAction() == null) {
                callToActionView.setVisibility(View.INVISIBLE);
            } else {
                callToActionView.setText(nativeContentAd.getCallToAction());
                callToActionView.setVisibility(View.VISIBLE);
            }
        }
        if (advertiserView != null) {
            if (nativeContentAd.getAdvertiser() == null) {
                advertiserView.setVisibility(View.INVISIBLE);
            } else {
                advertiserView.setText(nativeContentAd.getAdvertiser());
                advertiserView.setVisibility(View.VISIBLE);
            }
        }
        // The logo follows the same rule: a null logo hides the view, and otherwise its drawable
        // is set directly.
        if (logoView != null) {
            if (nativeContentAd.getLogo() == null) {
                logoView.setVisibility(View.INVISIBLE);
            } else {
                logoView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
                logoView.setVisibility(View.VISIBLE);
            }
        }
        // Runs last, so the ad is attached only once every asset view has been registered and
        // filled.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * 填充数据
     */
    private void bindNativeAppInstallAdView(NativeAppInstallAdView adView, NativeAppInstallAd nativeAppInstallAd) {
        // Uses the same ids as the content layout for image, headline, body and action, and also
        // looks up icon, store, price and rating views found only in the install layout.
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.admob_native_item_image);
        ImageView iconView = (ImageView) adView.findViewById(R.id.admob_native_item_icon);
        TextView headlineView = (TextView) adView.findViewById(R.id.admob_native_item_headline);
        TextView descriptionView = (TextView) adView.findViewById(R.id.admob_native_item_body);
        TextView callToActionView = (TextView) adView.findViewById(R.id.admob_native_item_action);
        TextView storeView = (TextView) adView.findViewById(R.id.admob_native_item_store);
        TextView priceView = (TextView) adView.findViewById(R.id.admob_native_item_price);
        RatingBar starRatingView = (RatingBar) adView.findViewById(R.id.admob_native_item_rating);
        adView.setImageView(mainImageView);
        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setBodyView(descriptionView);
        adView.setCallToActionView(callToActionView);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setStarRatingView(starRatingView);

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0 && mainImageView != null) {
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }
        // Unlike the text assets, a null icon leaves the icon view visible with its layout
        // drawable; only a present icon changes it.
        if (nativeAppInstallAd.getIcon() != null && iconView != null) {
            iconView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        if (headlineView != null) {
            if (nativeAppInstallAd.getHeadline() == null) {
                headlineView.setVisibility(View.INVISIBLE);
            } else {
                headlineView.setText(nativeAppInstallAd.getHeadline());
                headlineView.setVisibility(View.VISIBLE);
            }
        }
        if (descriptionView != null) {
            if (nativeAppInstallAd.getBody() == null) {
                descriptionView.setVisibility(View.INVISIBLE);
            } else {
                descriptionView.setText(nativeAppInstallAd.getBody());
                descriptionView.setVisibility(View.VISIBLE);
            }
        }
        if (callToActionView != null) {
            if (nativeAppInstallAd.getCallToAction() == null) {
                callToActionView.setVisibility(View.INVISIBLE);
            } else {
                callToActionView.setText(nativeAppInstallAd.getCallToAction());
                callToActionView.setVisibility(View.VISIBLE);
            }
        }
        // Price and store follow the same rule: when the asset is null the view is hidden,
        // otherwise its text is set and the view is shown.
        if (priceView != null) {
            if (nativeAppInstallAd.getPrice() == null) {
                priceView.setVisibility(View.INVISIBLE);
            } else {
                priceView.setText(nativeAppInstallAd.getPrice());
                priceView.setVisibility(View.VISIBLE);
            }
        }
        if (storeView != null) {
            if (nativeAppInstallAd.getStore() == null) {
                storeView.setVisibility(View.INVISIBLE);
            } else {
                storeView.setText(nativeAppInstallAd.getStore());
                storeView.setVisibility(View.VISIBLE);
            }
        }
        // The star rating arrives as a Double and floatValue converts it for RatingBar; a null
        // rating hides the bar.
        if (starRatingView != null) {
            if (nativeAppInstallAd.getStarRating() == null) {
                starRatingView.setVisibility(View.INVISIBLE);
            } else {
                starRatingView.setRating(nativeAppInstallAd.getStarRating().floatValue());
                starRatingView.setVisibility(View.VISIBLE);
            }
        }
        adView.setNativeAd(nativeAppInstallAd);
    }
}
