/*
 * Registers AdMob loaders for every configured unit id. writeControllerHolder first pushes the
 * test devices and the rating limit into AdmobRequestBuilder's static state. It then registers one
 * rect, banner and interstitial loader per entry of the inherited id maps, keyed by the map key.
 * Native and rewarded-video ids are not registered; the single-id getters read them instead.
 */
package com.prisario.adv.admob;

import android.content.Context;

import com.prisario.adv.base.loader.ControllerHolder;
import com.prisario.adv.base.loader.DefaultBannerLoader;
import com.prisario.adv.base.loader.DefaultInterstitialLoader;
import com.prisario.adv.base.loader.DefaultRectLoader;
import com.prisario.adv.base.provider.BaseUnitIdProvider;

import java.util.Map;

/**
 * admob provider
 *
 */
public class AdmobUnitIdProvider extends BaseUnitIdProvider {
    public static final String PLATFORM_ADMOB = "ADMOB";
    public static final String LIMIT_LEVEL_G = "G";
    public static final String LIMIT_LEVEL_PG = "PG";
    public static final String LIMIT_LEVEL_T = "T";
    public static final String LIMIT_LEVEL_MA = "MA";

    private String adLimitLevel;

    public String getAdLimitLevel() {
        return adLimitLevel;
    }

    /**
     * Returns this so that calls can be chained; the level takes effect only when
     * writeControllerHolder runs.
     */
    public AdmobUnitIdProvider setAdLimitLevel(String adLimitLevel) {
        this.adLimitLevel = adLimitLevel;
        return this;
    }

    @Override
    public String getAdPlatform() {
        return PLATFORM_ADMOB;
    }

    @Override
    public void writeControllerHolder(Context context, ControllerHolder controllerHolder) {
        // AdmobRequestBuilder keeps these settings in static fields, so these two calls overwrite
        // whatever an earlier call stored, for every request built afterwards.
        AdmobRequestBuilder.addTestDevices(testDevices);
        AdmobRequestBuilder.setAdLimit(adLimitLevel);
        for (Map.Entry<String, String> entry : rectIdMap.entrySet()) {
            controllerHolder.registerRectController(entry.getKey(), new DefaultRectLoader(new AdmobRectFactory(context,
                    entry.getValue())));
        }
        for (Map.Entry<String, String> entry : bannerIdMap.entrySet()) {
            controllerHolder.registerBannerController(entry.getKey(), new DefaultBannerLoader(new AdmobBannerFactory(
                    context, entry.getValue())));
        }
        for (Map.Entry<String, String> entry : interstitialIdMap.entrySet()) {
            controllerHolder.registerInterstitialController(entry.getKey(), new DefaultInterstitialLoader(new
                    AdmobInterstitialFactory(context, entry.getValue())));
        }
    }

    /**
     * 获取原生广告id
     */
    public String getAdvancedId() {
        // Returns the value of the first entry the map's iterator yields, or an empty string when
        // the map is empty; with several entries, the one returned depends on the map's iteration
        // order.
        for (Map.Entry<String, String> entry : advancedNativeIdMap.entrySet()) {
            return entry.getValue();
        }
        return "";
    }

    /**
     * 获取视频广告id
     */
    public String getRewardedVideoId() {
        // Same first-entry rule as getAdvancedId: an empty map gives an empty string.
        for (Map.Entry<String, String> entry : rewardedVideoIdMap.entrySet()) {
            return entry.getValue();
        }
        return "";
    }
}
