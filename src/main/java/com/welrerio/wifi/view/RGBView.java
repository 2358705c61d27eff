/*
 * One paint holds the colour: white until setRgb stores a new one and redraws. onDraw fills the
 * largest circle centred in the view.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The colour preview of the colour popups: a disc filled with the colour set last. */
public class RGBView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RGBView(Context context) {
        this(context, null);
    }

    public RGBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setRgb(int red, int green, int blue) {
        // Color.rgb makes the colour opaque; each component is taken as 0..255.
        paint.setColor(Color.rgb(red, green, blue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
