/*
 * Stand-in for the banner ad service's ad sizes, in dp.
 */
package com;

public class AdSizes {
    public static final AdSizes BANNER_SIZE = new AdSizes(320, 50);

    public final int width, height;

    public AdSizes(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
