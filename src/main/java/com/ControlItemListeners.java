/*
 * Groups two callbacks: the id-based notice a touched sticker sends, and a type with no methods
 * that StickerTextView stores.
 */
package com;

/**
 * Listeners that StickerImageView and StickerTextView report to.
 */
public class ControlItemListeners {

    /**
     * Told, with the sticker's id, when a touch shows that sticker's controls.
     */
    public interface OnControlsShownListener {
        void onControlsShown(int currentVisibleId);
    }

    /**
     * Kept by a StickerTextView for its owner.
     */
    public interface StickerCallback {
    }
}
