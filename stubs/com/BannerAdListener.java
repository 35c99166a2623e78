/*
 * Stand-in for the banner ad service's listener.
 */
package com;

public interface BannerAdListener {
    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdOpened();
}
