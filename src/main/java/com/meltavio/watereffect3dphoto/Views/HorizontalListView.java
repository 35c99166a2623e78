/*
 * Keeps the whole scroll state in scrollOffset: gestures change it and call requestLayout.
 * onLayout creates the children from the adapter once, measures them at the row's height, clamps
 * the offset to the row's width, and places the children left to right starting at minus the
 * offset.
 */
package com.meltavio.watereffect3dphoto.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows its adapter's items side by side in one row, each as tall as the row. A drag scrolls the
 * row sideways, and a tap on an item calls the OnItemClickListener with that item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    public ListAdapter adapter;
    /**
     * How far the row is scrolled, in pixels from its first item.
     */
    public float scrollOffset;
    public final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a finger moving 30 px left
                // adds 30 and shifts the items 30 px left.
                scrollOffset += distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int index = 0; index < getChildCount(); index++) {
                    View child = getChildAt(index);
                    // Only x is tested. The child index equals the adapter position because
                    // onLayout adds one child per item, in order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, index, adapter.getItemId(index));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        adapter = newAdapter;
        // Clearing the children makes the next onLayout create them from the new adapter.
        removeAllViewsInLayout();
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // scrolls the item at position to the start of the row
        scrollOffset += getChildAt(position).getLeft();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        // Children are created only while there are none, so changes to the adapter's data appear
        // only after another setAdapter. Every item gets a view, whether it is on screen or not.
        if (getChildCount() == 0) {
            for (int position = 0; position < adapter.getCount(); position++) {
                View child = adapter.getView(position, null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
        }
        int rowWidth = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // Width is left free and height is exact, so each child picks its own width for the
            // row's height; BitmapListAdapter's cells come out square.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            rowWidth += child.getMeasuredWidth();
        }
        // Keeps the offset between 0 and the overflow: 80 cells of 100 px in a 1000 px row allow 0
        // to 7000. A row narrower than the view gives a negative upper bound, and the max turns it
        // into 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, rowWidth - (right - left)));
        int x = -Math.round(scrollOffset);
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
