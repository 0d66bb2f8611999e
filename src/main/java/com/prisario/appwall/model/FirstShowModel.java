package com.prisario.appwall.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public class FirstShowModel {

    private static final String KEY_TOTAL_COUNT = "preference_gift_list_click_count";
    private SharedPreferences mSharedPreferences;
    private int mFirstShowMaxTime;

    public FirstShowModel(Context context, int firstShowMaxTime) {
        mFirstShowMaxTime = firstShowMaxTime;
        mSharedPreferences = context.getSharedPreferences("preference_gift_count", Context.MODE_PRIVATE);
    }

    /**
     * Only gifts with index 0 or 1 are checked. The first one neither clicked nor installed is
     * returned, otherwise null. Once the gift was shown firstShowMaxTime times, it is null too.
     */
    public GiftEntity getFirstGift(List<GiftEntity> gifts) {
        if (!gifts.isEmpty() && mSharedPreferences.getInt(KEY_TOTAL_COUNT, 0) < mFirstShowMaxTime) {
            for (GiftEntity gift : gifts) {
                if (gift.getIndex() > 1) {
                    break;
                }
                if (!gift.isHasClicked() && !gift.isHasInstalled()) {
                    return gift;
                }
            }
        }
        return null;
    }

    public void incrementFirstGiftShowCount() {
        int totalCount = mSharedPreferences.getInt(KEY_TOTAL_COUNT, 0);
        mSharedPreferences.edit().putInt(KEY_TOTAL_COUNT, totalCount + 1).apply();
    }
}
