/*
 * Wraps an ImageView as sticker content and passes its bitmap and resource setters straight
 * through to it.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image sticker.
 */
public class StickerImageView extends StickerView {
    public final ImageView image;

    public StickerImageView(Context context) {
        this(context, new ImageView(context));
    }

    /**
     * Taking the view as a parameter lets one ImageView go to StickerView's constructor and also
     * into the field, because super must run first.
     */
    private StickerImageView(Context context, ImageView image) {
        super(context, image);
        this.image = image;
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }
}
