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

    /** The opaque colour of a hue (0..360), saturation and value (0..1). */
    public static int hsvToColor(float hue, double saturation, double value) {
        return Color.HSVToColor(new float[]{hue, (float) saturation, (float) value});
    }

    /** The colour's HSV value (0..1). */
    public static float getBrightness(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    /** The colour with its alpha set to alpha (0..1). */
    public static int colorWithAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255) << 24);
    }

    /** value mapped from [inMin, inMax] onto [outMin, outMax] linearly. */
    public static float lerp(float inMin, float inMax, float outMin, float outMax, float value) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /** The light of a colour temperature (2800 K warm to 6500 K cool), blended between the two. */
    public static int toColor(int kelvin) {
        float t = Math.max(0f, Math.min(1f, (kelvin - 2800) / 3700f));
        return Color.rgb(255, Math.round(169 + t * (249 - 169)), Math.round(87 + t * (253 - 87)));
    }
}
