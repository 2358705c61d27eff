package util;

import android.graphics.Color;

/** Colour helpers of the popups (HSV brightness of an ARGB colour). */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour with its HSV value set to brightness (0..1); hue, saturation and alpha kept. */
    public static int applyBrightness(int color, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, brightness));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The colour's HSV value (0..1). */
    public static float getBrightness(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }
}
