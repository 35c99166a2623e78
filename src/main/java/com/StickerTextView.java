/*
 * Wraps a TextView set to size 24 as sticker content. The setters pass text, typeface and colour
 * straight to it, and a StickerCallback can be stored for the owner.
 */
package com;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A text sticker.
 */
public class StickerTextView extends StickerView {
    public final TextView text;
    public ControlItemListeners.StickerCallback stickerCallback;

    public StickerTextView(Context context) {
        this(context, new TextView(context));
    }

    /**
     * Same pattern as StickerImageView: the parameter lets one TextView be both handed to super
     * and kept in text.
     */
    private StickerTextView(Context context, TextView text) {
        super(context, text);
        this.text = text;
        text.setTextSize(24);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setTypeface(Typeface typeface) {
        text.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setStickerCallback(ControlItemListeners.StickerCallback callback) {
        stickerCallback = callback;
    }
}
