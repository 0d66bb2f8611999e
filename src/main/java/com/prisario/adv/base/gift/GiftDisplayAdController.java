/*
 * Chooses which gift-wall entry to show as an ad and controls how often it appears, using static
 * state shared across the process. hasLoaded calls reset to pick a gift. showGiftAd opens that
 * gift with up to four other gifts and then clears the choice. Selection takes only entries with
 * index 2 or lower from the data source's filtered gift list. A show counter enables the gift ad
 * on every third count.
 */
package com.prisario.adv.base.gift;

import android.content.Context;

import com.prisario.adv.base.OnAdLoadListener;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.model.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物推荐广告
 *
 */
public class GiftDisplayAdController {
    /**
     * Starts at 1, so isGiftAdEnabled first returns true after two increments (count 3), then
     * after every further three.
     */
    private static int sShowCount = 1;
    /**
     * -1 means nothing chosen yet, so the first pass takes the first entry whose index is 0 to 2.
     */
    private static int sCurrentIndex = -1;
    private static GiftEntity sGiftEntity;
    private static ArrayList<GiftEntity> sGiftList;
    private static boolean sTwoCountCompleted = false;

    /**
     * 当前礼物已点击或已安装（或尚未选定）时，重新选择要展示的礼物
     */
    public static void reset() {
        // Keeps the current choice while it is neither clicked nor installed; a new choice happens
        // only after one of those or after release.
        if (sGiftEntity != null && !sGiftEntity.isHasClicked() && !sGiftEntity.isHasInstalled()) {
            return;
        }
        DataSource dataSource = AppWallManager.getInstance().getDataSource();
        if (dataSource != null) {
            List<GiftEntity> entities = dataSource.getFilterGifts(new DataSource.GiftFilter() {
                @Override
                public boolean isFilted(GiftEntity entity) {
                    return entity.isHasInstalled() || entity.isHasClicked();
                }
            });
            // When the list is empty or its first index is above 2, nothing new is chosen and the
            // previous gift, if any, stays.
            if (entities.isEmpty() || entities.get(0).getIndex() > 2) {
                return;
            }
            GiftEntity nextEntity = null;
            // While the flag is false and the current index is still in the list, that same index
            // is chosen again and the flag is set. Otherwise the flag is cleared and the next
            // higher index up to 2 is taken. For example, with indices 0, 1, 2 and current 0 with
            // the flag false, 0 is picked again; on the next reset 1 is taken.
            if (!sTwoCountCompleted) {
                for (GiftEntity entity : entities) {
                    if (entity.getIndex() > 2) {
                        break;
                    }
                    if (entity.getIndex() == sCurrentIndex) {
                        nextEntity = entity;
                        sTwoCountCompleted = true;
                        break;
                    }
                }
            }
            if (nextEntity == null) {
                sTwoCountCompleted = false;
                for (GiftEntity entity : entities) {
                    if (entity.getIndex() > 2) {
                        break;
                    }
                    if (entity.getIndex() > sCurrentIndex) {
                        nextEntity = entity;
                        break;
                    }
                }
            }
            // When no higher index up to 2 exists, selection wraps to the list's first entry; for
            // example, current 2 with list 0, 1, 2 picks 0.
            if (nextEntity == null) {
                nextEntity = entities.get(0);
            }
            sCurrentIndex = nextEntity.getIndex();
            // Collects the companion gifts: up to four entries, in list order, excluding every
            // entry with the chosen index.
            ArrayList<GiftEntity> giftEntities = new ArrayList<>(4);
            for (GiftEntity entity : entities) {
                if (entity.getIndex() == sCurrentIndex) {
                    continue;
                }
                giftEntities.add(entity);
                if (giftEntities.size() >= 4) {
                    break;
                }
            }
            sGiftEntity = nextEntity;
            sGiftList = giftEntities;
        }
    }

    public static void release() {
        sGiftEntity = null;
        sGiftList = null;
    }

    public static boolean isGiftAdEnabled() {
        return sShowCount % 3 == 0;
    }

    public static void incrementShowCount() {
        sShowCount++;
    }

    public static boolean hasLoaded() {
        reset();
        return sGiftEntity != null && !sGiftEntity.isHasClicked() && !sGiftEntity.isHasInstalled();
    }

    /**
     * Reads the current choice directly, so call it only after hasLoaded returned true; release
     * afterwards makes the next hasLoaded choose again.
     */
    public static void showGiftAd(Context context, OnAdLoadListener onAdLoadListener) {
        GiftDisplayActivity.openGiftDisplay(context, sGiftEntity, sGiftList, onAdLoadListener);
        release();
    }
}
