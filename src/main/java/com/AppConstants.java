package com;

import android.graphics.Bitmap;

/**
 * Values that the screens hand to each other.
 */
public class AppConstants {
    /**
     * The photo being edited, decoded by GalleryListActivity.
     */
    public static Bitmap sourceBitmap;
    /**
     * The folder under external storage that saved pictures go to.
     */
    public static String folderName = "PhotoFrame";
    /**
     * A frame drawable left by another screen, put over the photo on request 2.
     */
    public static int frameResId;
}
