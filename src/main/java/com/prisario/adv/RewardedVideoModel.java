/*
 * Gates the SDK's per-activity rewarded video instance behind a switch. loadRewardedVideo requests
 * an ad with the decoded unit id only while allowed. getRewardedVideo returns that instance, or
 * null when disallowed.
 */
package com.prisario.adv;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.prisario.adv.admob.AdmobRequestBuilder;
import com.prisario.adv.base.Decoder;

public class RewardedVideoModel {

    private String mRewardedVideoId;
    private boolean isAllowed = true;

    public RewardedVideoModel(Context context, String rewardedVideoId) {
        this.mRewardedVideoId = rewardedVideoId;
    }

    public void setAllowed(boolean allowed) {
        isAllowed = allowed;
    }

    public void loadRewardedVideo(Activity activity) {
        if (isAllowed) {
            RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd(Decoder.decodeString(mRewardedVideoId), AdmobRequestBuilder.getAdmobRequest());
            }
        }
    }

    public RewardedVideoAd getRewardedVideo(Activity activity) {
        if (!isAllowed) {
            // Callers must handle null here; while disabled the SDK instance is not touched.
            return null;
        }
        return MobileAds.getRewardedVideoAdInstance(activity);
    }

}
