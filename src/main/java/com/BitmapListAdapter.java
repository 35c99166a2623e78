/*
 * Serves a list of bitmaps to an AdapterView as image cells. getCount and getItem read the list
 * directly, so the adapter sees the list as it is at each call. Each position's id is the position
 * itself, and getView fills a new or recycled ImageView with that position's bitmap.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One square image a bitmap, as tall as the list that shows it.
 */
public class BitmapListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<Bitmap> bitmaps;

    public BitmapListAdapter(Context context, ArrayList<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only its bitmap changes; the cast assumes the
        // view came from this adapter.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The height spec is passed for the width too, so the width follows the parent's
            // height: with an exact 100 px height the cell is 100 by 100.
            imageView = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // as wide as it is tall
                    super.onMeasure(heightMeasureSpec, heightMeasureSpec);
                }
            };
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(4, 4, 4, 4);
        }
        imageView.setImageBitmap(bitmaps.get(position));
        return imageView;
    }
}
