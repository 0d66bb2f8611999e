package com.prisario.adv.base.agent;

import android.content.Context;
import android.view.View;

/**
 * Holds one loaded native ad of a platform.
 */
public abstract class BaseAdvancedNativeAdAgent {

    /**
     * Turns an agent's ad into a view.
     */
    public interface IAdvanceNativeTransformation {
        View transformView(Context context, BaseAdvancedNativeAdAgent agent);
    }
}
