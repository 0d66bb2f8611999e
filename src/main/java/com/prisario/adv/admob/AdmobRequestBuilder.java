/*
 * Builds AdMob ad requests from static settings shared by the whole process. Every getAdmobRequest
 * call reads the test device ids and the content rating limit, so both must be set before requests
 * are built.
 */
package com.prisario.adv.admob;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * admob builder
 *
 */
public class AdmobRequestBuilder {
    private static final List<String> sTestDevices = new ArrayList<>();

    /**
     * 来限制投放广告的等级
     */
    private static String sAdLimitLevel;

    /**
     * 测试设备的id
     */
    public static void addTestDevices(List<String> testDevices) {
        // Clearing first makes each call replace the earlier list instead of adding to it.
        sTestDevices.clear();
        sTestDevices.addAll(testDevices);
    }

    /**
     * 来限制投放广告的等级
     */
    public static void setAdLimit(String limitLevel) {
        sAdLimitLevel = limitLevel;
    }

    /**
     * 返回一个AdRequest对象
     **/
    public static AdRequest getAdmobRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!sTestDevices.isEmpty()) {
            for (String testDevice : sTestDevices) {
                builder.addTestDevice(testDevice);
            }
        }
        // A null level adds no extras bundle at all, so no rating limit is sent with the request.
        if (sAdLimitLevel != null) {
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", sAdLimitLevel);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
