/*
 * Holds the latest gift list it was handed: each onDataChanged clears the list and copies in every
 * entry of the new one.
 */
package com.prisario.appwall.model.switcher;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the uninstalled gifts it is given.
 */
public class SwitchModel {
    private final List<GiftEntity> mGifts = new ArrayList<>();

    public void onDataChanged(List<GiftEntity> gifts) {
        mGifts.clear();
        mGifts.addAll(gifts);
    }
}
