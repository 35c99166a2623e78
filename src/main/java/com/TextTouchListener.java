/*
 * Turns a touch stream into translation, scale and rotation of the view it is set on. Each event
 * is first copied into parent coordinates. start() then records the pointer positions and the
 * view's current transform as a baseline, and each later move sets the transform to that baseline
 * plus the change since then, instead of adding up small steps. The pointer count is kept in
 * pointers, and a change in count forces a new baseline. The moved flag decides whether ACTION_UP
 * counts as a click.
 */
package com;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Moves the view it is set on: with translate, one finger drags it; with scale, two fingers scale
 * it; with rotate, two fingers turn it. A touch that never moves past the touch slop performs the
 * view's click.
 */
public class TextTouchListener implements View.OnTouchListener {
    public final boolean rotate, translate, scale;

    // The gesture is measured from where it started, in the parent's coordinates, which stay put
    // while the view itself moves, turns and scales.
    public int pointers;
    public boolean moved;
    public float startX, startY, startTranslationX, startTranslationY;
    public float startDistance, startAngle, startScale, startRotation;

    public TextTouchListener(Context context, boolean rotate, boolean translate, boolean scale) {
        this(rotate, translate, scale);
    }

    protected TextTouchListener(boolean rotate, boolean translate, boolean scale) {
        this.rotate = rotate;
        this.translate = translate;
        this.scale = scale;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A copy is used because transform and offsetLocation change the event in place; mapping
        // through the view's matrix and then adding its left and top gives parent coordinates.
        MotionEvent inParent = MotionEvent.obtain(event);
        inParent.transform(view.getMatrix());
        inParent.offsetLocation(view.getLeft(), view.getTop());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                start(view, inParent);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger came or went: the next move starts the gesture again from there.
                moved = true;
                pointers = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Counts above two are capped, so a third finger keeps the two-finger gesture
                // going. A count that differs from the baseline's, including the 0 set when a
                // finger comes or goes, takes a new baseline instead of moving the view.
                if (pointers != Math.min(inParent.getPointerCount(), 2)) {
                    start(view, inParent);
                } else if (pointers == 2) {
                    if (scale && startDistance > 0) {
                        // Example: a baseline scale of 1 with the fingers spreading from 100 to
                        // 200 apart gives a factor of 2. The startDistance check skips fingers
                        // that began on the same point.
                        float factor = startScale * distance(inParent) / startDistance;
                        view.setScaleX(factor);
                        view.setScaleY(factor);
                    }
                    if (rotate) {
                        view.setRotation(startRotation + angle(inParent) - startAngle);
                    }
                } else if (translate) {
                    float dx = inParent.getX() - startX;
                    float dy = inParent.getY() - startY;
                    int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    // Once the slop is passed, moved stays true, so the drag keeps following the
                    // finger even back inside the slop; a drag from (100,100) to (160,130) gives
                    // translations of 60 and 30.
                    if (moved || Math.hypot(dx, dy) > touchSlop) {
                        moved = true;
                        view.setTranslationX(startTranslationX + dx);
                        view.setTranslationY(startTranslationY + dy);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    view.performClick();
                }
                break;
        }
        inParent.recycle();
        // Always returns true, so the view keeps getting the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * With one pointer, the distance, angle, scale and rotation keep their old values, which the
     * one-finger branch never reads.
     */
    public void start(View view, MotionEvent event) {
        pointers = Math.min(event.getPointerCount(), 2);
        startX = event.getX();
        startY = event.getY();
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
        if (pointers == 2) {
            startDistance = distance(event);
            startAngle = angle(event);
            startScale = view.getScaleX();
            startRotation = view.getRotation();
        }
    }

    public static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /**
     * Gives degrees from -180 to 180; pointers at (0,0) and (0,10) give 90.
     */
    public static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
