/*
 * Records which clicked-and-installed gifts have already been reported, storing their package
 * names as one "&"-joined string under DataSource.KEY_INSTALL_PACKAGES. It sends analytics events
 * through MobclickAgent. init must run before insertSubmitted, since saving writes to the
 * preferences passed in there. The static methods send their events without touching that state.
 */
package com.prisario.appwall.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobclickModel {

    private SharedPreferences mSharedPreferences;
    private final List<String> mSubmittedPackageNames = new ArrayList<>();

    /**
     * Loads the names that were already reported, so reports persist across launches.
     */
    public void init(SharedPreferences sharedPreferences) {
        this.mSharedPreferences = sharedPreferences;
        String packageNames = mSharedPreferences.getString(DataSource.KEY_INSTALL_PACKAGES, null);
        parseSubmittedPackageNames(packageNames);
    }

    /**
     * Reports each package at most once: the name is added, persisted, and then the event is sent.
     * A package already in the list does nothing.
     */
    public void insertSubmitted(Context context, GiftEntity giftEntity) {
        if (!mSubmittedPackageNames.contains(giftEntity.getPackageName())) {
            mSubmittedPackageNames.add(giftEntity.getPackageName());
            saveSubmittedPackageNames();
            submmitInstalledAppAfterClicked(context, giftEntity.getTitle(), giftEntity.getIndex());
        }
    }

    /**
     * Empty segments are dropped, so "a&&b" yields [a, b].
     */
    private void parseSubmittedPackageNames(String packageNamesLine) {
        mSubmittedPackageNames.clear();
        if (!TextUtils.isEmpty(packageNamesLine)) {
            String[] packageNames = packageNamesLine.split("&");
            for (String packageName : packageNames) {
                if (!TextUtils.isEmpty(packageName)) {
                    mSubmittedPackageNames.add(packageName);
                }
            }
        }
    }

    /**
     * Joins the names with "&" and no trailing separator, so [a, b, c] becomes "a&b&c". An empty
     * list stores null.
     */
    private void saveSubmittedPackageNames() {
        StringBuilder builder = new StringBuilder();
        String line;
        if (!mSubmittedPackageNames.isEmpty()) {
            int size = mSubmittedPackageNames.size();
            for (int i = 0; i < size; i++) {
                builder.append(mSubmittedPackageNames.get(i));
                if (i != size - 1) {
                    builder.append("&");
                }
            }
            line = builder.toString();
        } else {
            line = null;
        }
        mSharedPreferences.edit().putString(DataSource.KEY_INSTALL_PACKAGES, line).apply();
    }

    /**
     * The index is sent plus one, so positions are 1-based: index 0 is reported as "1".
     */
    public void submmitInstalledAppAfterClicked(Context context, String appName, int index) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Appinstall", appName);
        map.put("ListArray", String.valueOf(index + 1));
        MobclickAgent.onEvent(context, "which_app_install", map);
    }

    public static void submitClickApp(Context context, String appName, int index) {
        MobclickAgent.onEvent(context, "ShowGiftWall_Click");
        HashMap<String, String> map = new HashMap<>();
        map.put("AppName", appName);
        map.put("ListArray", String.valueOf(index + 1));
        MobclickAgent.onEvent(context, "which_app_clicked", map);
    }

    /**
     * Nothing is sent for a null baseUrl. The label is one of two fixed host names, chosen by
     * whether baseUrl contains a fixed substring, followed by "_succeed" or "_failed".
     */
    public static void submitRequestResult(Context context, String baseUrl, boolean isSucceed) {
        if (baseUrl != null) {
            String result;

            if (baseUrl.contains("amazonaws")) {
                result = "amazonaws";
            } else {
                result = "sina";
            }

            if (isSucceed) {
                result += "_succeed";
            } else {
                result += "_failed";
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("RequestResult", result);
            MobclickAgent.onEvent(context, "Giftwallrequest", map);
        }
    }

    /**
     * A null or empty encoding sends no event.
     */
    public static void submitLrcEncode(Context context, String encode) {
        if (!TextUtils.isEmpty(encode)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("encode", encode);
            MobclickAgent.onEvent(context, "lyricsformat",map);
        }
    }
}
