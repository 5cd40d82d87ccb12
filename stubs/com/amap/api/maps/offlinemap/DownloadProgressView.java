// Stand-in for the AMap map SDK (com.amap.api.maps.offlinemap): a bar showing a download's percent.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DownloadProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#4287ff"));
    }

    /** 0..100 */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
