/*
 * Holds one colour per bead, starting as 16 black beads, and redraws whenever setColors replaces
 * them. Each bead is a filled circle with a grey outline, evenly spaced across the view's width.
 * Colours are copied both in and out, so a caller cannot change the drawn array without going
 * through setColors.
 */
package com.welrerio.wifi.activity.NewSymphony.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/** An LED strip drawn as a row of beads, each in the colour a LightEffect gives it. */
public class StripView extends View {
    private static final int BEADS = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[BEADS];

    public StripView(Context context) {
        this(context, null);
    }

    public StripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Arrays.fill(colors, Color.BLACK);
    }

    public int getBeadCount() {
        return colors.length;
    }

    public int[] getColors() {
        return colors.clone();
    }

    /**
     * The array's length becomes the bead count; for example, 32 colours draw 32 smaller beads.
     */
    public void setColors(int[] colors) {
        this.colors = colors.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a width of 320 with 16 beads gives a step of 20 and centres at 10, 30, …, 310.
        // The radius is 40% of the smaller of the step and the height, so neighbouring beads never
        // touch.
        float step = getWidth() / (float) colors.length;
        float radius = Math.min(step, getHeight()) * 0.4f;
        for (int i = 0; i < colors.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
