/*
 * Adapts an array of asset font paths to a grid, where position, item and id all map to the array
 * index. getView builds a white, centred sample text once per new cell, then applies the font for
 * the current position on every call.
 */
package com;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font grid: each cell a short sample text in the font of that name in assets.
 */
public class FontListAdapter extends BaseAdapter {
    public Context context;
    public String[] fontNames;

    public FontListAdapter(Context context, String[] fontNames) {
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sample = (TextView) convertView;
        if (sample == null) {
            sample = new TextView(context);
            sample.setText("Abc");
            sample.setTextSize(20);
            sample.setTextColor(Color.WHITE);
            sample.setGravity(Gravity.CENTER);
            sample.setPadding(0, 12, 0, 12);
        }
        // This is set on every call, not only for new cells, so a recycled cell switches to its
        // new position's font; the name must be a path under assets.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontNames[position]));
        return sample;
    }
}
