/*
 * Callbacks for an ad being opened, being closed, or failing with a message.
 */
package com.prisario.adv.base;

public interface OnAdLoadListener {

    void onOpened();

    void onClosed();

    void onFailed(String message);
}
