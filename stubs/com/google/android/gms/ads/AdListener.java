/*
 * Stand-in for the banner ad service's listener.
 */
package com.google.android.gms.ads;

/**
 * An interface here, unlike the library's AdListener, which is an abstract class with empty
 * methods, so every callback must be implemented.
 */
public interface AdListener {
    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdOpened();
}
