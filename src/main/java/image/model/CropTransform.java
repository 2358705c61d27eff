/*
 * Holds a crop description: a source rectangle, a target rectangle, and separate horizontal and
 * vertical scale factors. All four are set once in the constructor and read through getters.
 */
package image.model;

import android.graphics.RectF;

public class CropTransform {

    private RectF targetRect;
    private RectF sourceRect;
    private float scaleX;
    private float scaleY;

    /**
     * Stores the given RectF references, so later changes to those objects show through the
     * getters.
     */
    public CropTransform(RectF sourceRect, RectF targetRect, float scaleX, float scaleY) {
        this.sourceRect = sourceRect;
        this.targetRect = targetRect;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public RectF getSourceRect() {

        return sourceRect;
    }

    public float getScaleY() {
        return scaleY;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    public float getScaleX() {
        return scaleX;
    }
}
