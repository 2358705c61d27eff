/*
 * Draws a ring shaded by a sweep gradient with a white marker dot at the stored angle, and turns
 * touches into that angle. onTouchEvent works out the angle from the touch point around the view
 * centre and stores it through setAngle, which redraws. It then hands the stored value to the
 * listener, and onDraw reads the same field back to place the marker.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring turned by touch: the angle (0-360, clockwise from the top) goes to the listener while the
 * finger moves and again, confirmed, when it lifts.
 */
public class HSVBrightnessWheel extends View {
    public interface OnBrightnessChangeListener {
        void onBrightnessChanged(int angle, boolean isConfirm);
    }

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnBrightnessChangeListener listener;
    private int angle;

    public HSVBrightnessWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        marker.setColor(Color.WHITE);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    public void setListener(OnBrightnessChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        ring.setStrokeWidth(radius * 0.25f);
        // The sweep starts at three o'clock: black there, yellow on the opposite side, then black
        // again.
        ring.setShader(new SweepGradient(cx, cy, new int[]{Color.BLACK, Color.YELLOW, Color.BLACK}, null));
        canvas.drawCircle(cx, cy, radius, ring);
        // Subtracting 90 turns the top-based angle into the canvas angle from three o'clock;
        // because canvas y grows downward, a larger angle moves clockwise. For example, angle 90
        // gives 0 radians, which puts the marker right of the centre.
        double radians = Math.toRadians(angle - 90);
        canvas.drawCircle(cx + (float) (radius * Math.cos(radians)), cy + (float) (radius * Math.sin(radians)),
                radius * 0.1f, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // atan2 gives -180..180 from three o'clock, and adding 90 moves zero to the top. A touch
        // straight above the centre gives -90 + 90 = 0, and one straight left gives 180 + 90 =
        // 270.
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)) + 90;
        // Adding 360 lifts the range -90..270 above zero before the modulo. Rounding can still
        // give 360, for example from 359.6.
        setAngle((int) Math.round((degrees + 360) % 360));
        if (listener != null) {
            // Every action reports, including down, move and cancel; isConfirm is true only for
            // ACTION_UP.
            listener.onBrightnessChanged(angle, event.getAction() == MotionEvent.ACTION_UP);
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
}
