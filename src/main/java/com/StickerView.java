/*
 * Sizes itself to its content plus a 12 dp margin on each side, which leaves room for the inset
 * border and the corner label. The border is the foreground, so it draws above the content, and
 * hiding the controls only swaps that foreground and the label's visibility. Touch handling reuses
 * TextTouchListener with rotate, translate and scale all on, and adds a show-and-report step at
 * the start of each gesture.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A sticker in the picture: its content inside a dashed border, with a delete control at the top
 * right.
 * One finger drags it and two scale and turn it. A touch shows its controls and tells its
 * OnControlsShownListener, so that the screen can hide the other stickers' controls.
 */
public class StickerView extends FrameLayout {
    public final Drawable border;
    public final TextView deleteControl;
    public ControlItemListeners.OnControlsShownListener onControlsShownListener;

    public StickerView(Context context, View content) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int margin = dp(12);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(margin, margin, margin, margin);
        addView(content, contentParams);

        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(dp(2), Color.WHITE, dp(6), dp(4));
        // An inset of half the margin puts the border midway in the margin: at density 1 the
        // content starts 12 px in and the border's bounds start 6 px in.
        border = new InsetDrawable(frame, margin / 2);
        setForeground(border);

        deleteControl = new TextView(context);
        deleteControl.setText("Delete");
        deleteControl.setTextSize(10);
        deleteControl.setTextColor(Color.WHITE);
        deleteControl.setBackgroundColor(Color.rgb(198, 40, 40));
        deleteControl.setPadding(dp(4), 0, dp(4), 0);
        deleteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(StickerView.this);
            }
        });
        addView(deleteControl, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        setOnTouchListener(new TextTouchListener(context, true, true, true) {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The controls are shown before the gesture runs, so a sticker with hidden
                // controls gets them back on touch. setOnControlsShownListener must have been
                // called before the first touch, and ids must differ between stickers so the
                // screen can tell them apart.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setControlItemsHidden(false);
                    onControlsShownListener.onControlsShown(getId());
                }
                return super.onTouch(view, event);
            }
        });
    }

    public void setOnControlsShownListener(ControlItemListeners.OnControlsShownListener listener) {
        onControlsShownListener = listener;
    }

    public void setControlItemsHidden(boolean hidden) {
        setForeground(hidden ? null : border);
        // INVISIBLE rather than GONE keeps the label's space, so hiding the controls never changes
        // the sticker's size.
        deleteControl.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Converts dp to pixels with rounding: at density 1.5, dp(6) is 9 and dp(12) is 18.
     */
    public int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
