/*
 * Paints a disc whose shader lays a white radial fade over a hue sweep, and keeps the picked
 * colour in hsv. The touch handler and setColor both write hsv, and onDraw reads it to place a
 * ring marker. The shader is built only in onSizeChanged, from the new size. Touches report
 * colours with full value.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle picks the hue (0 at three o'clock, clockwise), the distance from the
 * centre the saturation; the value is always full (the popups apply brightness themselves). A
 * touch reports the colour under the finger to the listener; setColor only moves the marker.
 */
public class HSVColorWheel extends View {
    public interface OnColorChangeListener {
        void onColorChanged(int color, boolean fromUser);
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hue in degrees, saturation 0..1, and value kept at 1.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private OnColorChangeListener listener;

    public HSVColorWheel(Context context) {
        this(context, null);
    }

    public HSVColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        // A stroke of 3 dp, in pixels.
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.BLACK);
    }

    public void setListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Puts the marker on the colour's hue and saturation. */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // Value is dropped so that the marker depends only on hue and saturation. For example,
        // dark red 0xFF800000 gives hue 0 and saturation 1, which places the marker on the rim at
        // three o'clock.
        hsv[2] = 1f;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Stops at 0, 60 … 300, and 360 % 360 = 0, so the seventh stop repeats red and closes
            // the sweep.
            hues[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        }
        // The floor of 1 keeps the radius positive for RadialGradient, which rejects a radius of 0
        // (for example, a 0×0 size).
        float cx = w / 2f, cy = h / 2f, r = Math.max(1f, Math.min(w, h) / 2f);
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        // Opaque white at the centre fades to clear white at the rim. Saturation therefore rises
        // outward, matching hsv[1] = distance / r.
        Shader white = new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, wheelPaint);
        double angle = Math.toRadians(hsv[0]);
        float distance = hsv[1] * r;
        // Uses the same angle and distance mapping as onTouchEvent, so the marker sits under the
        // finger; its radius is r / 12.
        canvas.drawCircle(cx + (float) (Math.cos(angle) * distance), cy + (float) (Math.sin(angle) * distance), r / 12, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Other actions, such as cancel or pointer events, get the default handling.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float r = radius();
        // A radius of 0 would make the saturation divide by zero.
        if (r <= 0) return true;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        hsv[0] = hue < 0 ? hue + 360 : hue;
        // Clamped so that touches outside the disc pick the rim. For example, a distance of 150
        // with r = 100 gives 1.5, which becomes 1.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / r);
        hsv[2] = 1f;
        invalidate();
        // Only touches reach the listener, so fromUser is always true here.
        if (listener != null) listener.onColorChanged(Color.HSVToColor(hsv), true);
        return true;
    }
}
