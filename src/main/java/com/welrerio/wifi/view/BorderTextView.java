/*
 * Paints the normal text view content, then strokes a grey rectangle inset by one pixel on top of
 * it.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view framed by a thin grey border (the popups' colour previews). */
public class BorderTextView extends AppCompatTextView {
    private final Paint border = new Paint();

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        // The 2-pixel stroke is centred on the path, so the 1-pixel inset in onDraw keeps all of
        // it inside the view. For example, at width 100 the right edge runs at 99 and covers 98 to
        // 100.
        border.setStrokeWidth(2);
        border.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, border);
    }
}
