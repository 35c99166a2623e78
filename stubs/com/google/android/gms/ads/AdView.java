/*
 * Stand-in for the banner ad service's view: no ad network is reached here. A loaded banner is a
 * plain placeholder with a word on it, and the listener hears onAdLoaded on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    public AdSize adSize = AdSize.BANNER;
    public String adUnitId;
    public AdListener adListener;
    public boolean loaded;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and there is no check that the size or unit id is set, whereas the
     * library's AdView throws IllegalStateException when either is missing.
     */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                invalidate();
                adListener.onAdLoaded();
            }
        });
    }

    public void resume() {
        // the placeholder has no refresh to resume
    }

    public void pause() {
        // the placeholder has no refresh to pause
    }

    public void destroy() {
        // the placeholder holds no web content; a destroyed banner shows nothing
        loaded = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.width * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.height * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loaded) {
            canvas.drawColor(Color.rgb(255, 224, 130));
            paint.setColor(Color.BLACK);
            paint.setTextSize(getHeight() / 3f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.6f, paint);
        }
    }
}
