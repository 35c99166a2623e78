/*
 * Stand-in for the interstitial ad service's error: the stand-in never fails, so it carries nothing.
 */
package com.facebook.ads;

public class AdError {
}
