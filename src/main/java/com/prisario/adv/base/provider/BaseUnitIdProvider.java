package com.prisario.adv.base.provider;

import android.content.Context;

import com.prisario.adv.base.loader.ControllerHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The unit ids of one ad platform, filled by the caller: each map goes from a name to a unit id,
 * in insertion order.
 */
public abstract class BaseUnitIdProvider {
    public final List<String> testDevices = new ArrayList<>();
    public final Map<String, String> rectIdMap = new LinkedHashMap<>();
    public final Map<String, String> bannerIdMap = new LinkedHashMap<>();
    public final Map<String, String> interstitialIdMap = new LinkedHashMap<>();
    public final Map<String, String> advancedNativeIdMap = new LinkedHashMap<>();
    public final Map<String, String> rewardedVideoIdMap = new LinkedHashMap<>();

    public abstract String getAdPlatform();

    /**
     * Registers a loader for each id in the holder.
     */
    public abstract void writeControllerHolder(Context context, ControllerHolder controllerHolder);
}
