/*
 * Draws a horizontal gradient with a vertical marker at the chosen ratio. Each touch's x position
 * becomes a new ratio, which the view redraws and reports to the listener.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.ColorUtils;

/** A bar from warm (left) to cool (right): a touch picks the cool share, 0 to 1. */
public class CCTTemperatureView extends View {
    public interface TemperatureChangeListener {
        void onTemperatureChanged(float ratio, boolean fromUser);
    }

    private final Paint paint = new Paint();
    private final Paint marker = new Paint();
    private TemperatureChangeListener listener;
    /**
     * Starts at the middle. Nothing but touches changes it, because there is no setter.
     */
    private float ratio = 0.5f;

    public CCTTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStrokeWidth(4);
    }

    public void setOnTemperatureListener(TemperatureChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient is rebuilt on every draw from the colours ColorUtils gives for 2800 and
        // 6500, so it follows any change in size.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, ColorUtils.toColor(2800), ColorUtils.toColor(6500),
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        float x = ratio * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero width would turn the division below into infinity or NaN, so touches are ignored
        // until the view has been laid out.
        if (getWidth() == 0) {
            return false;
        }
        // Every touch action, including moves and release, updates the ratio. For example, x of
        // 300 on a bar 400 wide gives 0.75, and a drag past either end clamps to 0 or 1.
        ratio = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        invalidate();
        if (listener != null) {
            listener.onTemperatureChanged(ratio, true);
        }
        return true;
    }
}
