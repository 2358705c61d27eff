/*
 * Draws a horizontal strip from colour items sorted by position. In gradient mode it is one
 * LinearGradient across the width; otherwise it is one flat rectangle per item. The setters copy
 * and sort the items, or change the mode, and then invalidate so the next draw uses the new state.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A strip of colours across the view's width: in gradient mode blended through the colours at their
 * positions, otherwise each colour filling the width from its position to the next one (the beads
 * of a preview, or the parts of a pure preset).
 */
public class GradientSettingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ColorItem> colors = new ArrayList<>();
    private boolean gradientMode = true;

    public GradientSettingView(Context context) {
        super(context);
    }

    public GradientSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientMode(boolean gradientMode) {
        this.gradientMode = gradientMode;
        invalidate();
    }

    public void setGradientColors(List<ColorItem> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        // Sorting here lets onDraw rely on ascending positions. LinearGradient needs them in that
        // order, and the solid bands use the order to end each colour where the next one starts.
        Collections.sort(this.colors, (a, b) -> Float.compare(a.position, b.position));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn when there are no colours or before the view has been laid out.
        if (colors.isEmpty() || width == 0) {
            return;
        }
        // The shader is cleared first so the solid branch does not keep painting the gradient from
        // an earlier draw.
        paint.setShader(null);
        // A single colour falls through to the solid branch even in gradient mode, because
        // LinearGradient needs at least two colours.
        if (gradientMode && colors.size() > 1) {
            int[] values = new int[colors.size()];
            float[] positions = new float[colors.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = colors.get(i).color;
                positions[i] = colors.get(i).position;
            }
            paint.setShader(new LinearGradient(0, 0, width, 0, values, positions, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, paint);
            return;
        }
        for (int i = 0; i < colors.size(); i++) {
            float end = i + 1 < colors.size() ? colors.get(i + 1).position : 1f;
            paint.setColor(colors.get(i).color);
            // The first band starts at 0 whatever its position, and the last band runs to 1, so
            // the strip has no gap at either end. For example, positions 0.2 and 0.5 at width 200
            // give the first colour 0 to 100 and the second 100 to 200.
            canvas.drawRect(i == 0 ? 0 : colors.get(i).position * width, 0, end * width, height, paint);
        }
    }

    /** One colour at its position (0..1) along the view. */
    public static class ColorItem {
        public final int color;
        public final float position;

        public ColorItem(int color, float position) {
            this.color = color;
            this.position = position;
        }

        @Override
        public String toString() {
            // Shows the colour as eight hex digits, alpha first, and the position to three
            // decimals.
            return String.format("ColorItem{#%08X at %.3f}", color, position);
        }
    }
}
