/*
 * Uses the shared gesture handling with rotation off, so two fingers only scale.
 */
package com;

/**
 * The photo's touch listener: one finger moves the photo, two pinch-zoom it, and a tap performs
 * the photo's click.
 */
public class ImageTouchListener extends TextTouchListener {
    public ImageTouchListener() {
        super(false, true, true);
    }
}
