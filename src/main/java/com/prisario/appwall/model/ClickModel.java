/*
 * Remembers which packages the user has clicked, both in a list and in SharedPreferences. init
 * loads the saved "&"-joined string into the list, isClicked reads the list, and insertPackageName
 * appends a new name and writes the whole list back. init has to run before insertPackageName,
 * which writes through the preferences that init stores. Every method synchronizes on the
 * instance, so the list and the saved string change together.
 */
package com.prisario.appwall.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages the user has clicked, kept "&"-joined under DataSource.KEY_CLICK_PACKAGES.
 */
public class ClickModel {

    private SharedPreferences mSharedPreferences;
    private final List<String> mClickedPackageNames = new ArrayList<>();

    /**
     * Clears first, so a second init replaces the list instead of adding to it; empty pieces, as
     * in "a&&b" or a trailing "&", are dropped.
     */
    public synchronized void init(SharedPreferences sharedPreferences) {
        this.mSharedPreferences = sharedPreferences;
        mClickedPackageNames.clear();
        String line = sharedPreferences.getString(DataSource.KEY_CLICK_PACKAGES, null);
        if (!TextUtils.isEmpty(line)) {
            for (String packageName : line.split("&")) {
                if (!TextUtils.isEmpty(packageName)) {
                    mClickedPackageNames.add(packageName);
                }
            }
        }
    }

    public synchronized boolean isClicked(String packageName) {
        return mClickedPackageNames.contains(packageName);
    }

    /**
     * Names already present are ignored, so the saved string holds no repeats. For example, [a, b]
     * plus c is saved as "a&b&c", written asynchronously through apply.
     */
    public synchronized void insertPackageName(String packageName) {
        if (!mClickedPackageNames.contains(packageName)) {
            mClickedPackageNames.add(packageName);
            mSharedPreferences.edit().putString(DataSource.KEY_CLICK_PACKAGES,
                    TextUtils.join("&", mClickedPackageNames)).apply();
        }
    }
}
