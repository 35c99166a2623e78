/*
 * Stand-in for the interstitial ad service: no ad network is reached here. loadAd makes it
 * loaded at once; show has nothing to display, so the ad is displayed and dismissed in one go.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public final Context context;
    public final String placementId;
    public InterstitialAdListener adListener;
    public boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        adLoaded = true;
        // onAdLoaded runs before loadAd returns, whereas the real SDK calls it back later, after
        // fetching an ad.
        adListener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void show() {
        adLoaded = false;
        adListener.onInterstitialDisplayed(this);
        adListener.onInterstitialDismissed(this);
    }

    @Override
    public void destroy() {
        adLoaded = false;
        adListener = null;
    }
}
