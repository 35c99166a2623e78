/*
 * Stand-in for the interstitial ad service's ad: no ad network is reached here.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
