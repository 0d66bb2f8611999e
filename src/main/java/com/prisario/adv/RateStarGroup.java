/*
 * Turns the children of a container tagged "rate" into a star selector. Each tagged child gets its
 * position among tagged children as its view id and this object as click listener. A click selects
 * that child and every earlier one, then reports the zero-based index, e.g. clicking the third of
 * five reports 2.
 */
package com.prisario.adv;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RateStarGroup implements View.OnClickListener {
    private final List<View> mRateBars;
    private ViewGroup mParent;
    private OnRateListener mOnRateListener;

    public RateStarGroup(ViewGroup parent) {
        this.mParent = parent;
        mRateBars = new ArrayList<>(5);
        // get rate bars
        for (int i = 0; i < parent.getChildCount(); i++) {
            View bar = parent.getChildAt(i);
            if ("rate".equals(bar.getTag())) {
                // Overwrites any id the layout gave; onClick reads this index back through getId.
                bar.setId(mRateBars.size());
                bar.setOnClickListener(this);
                mRateBars.add(bar);
            }
        }

    }

    public void setOnRateListener(OnRateListener onRateListener) {
        this.mOnRateListener = onRateListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < mRateBars.size(); i++) {
            mRateBars.get(i).setSelected(i <= id);
        }
        if (null != mOnRateListener) {
            mOnRateListener.onRate(id);
        }
    }

    public interface OnRateListener {
        void onRate(int rate);
    }

}
