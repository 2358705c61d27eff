package color;

import android.graphics.Color;

/** Colour arithmetic for the mic tab. */
public final class ColorTools {
    private ColorTools() {
    }

    /** Each of red, green and blue multiplied by factor (capped at 255); alpha kept. */
    public static int scale(int color, float factor) {
        return Color.argb(Color.alpha(color), channel(Color.red(color), factor),
                channel(Color.green(color), factor), channel(Color.blue(color), factor));
    }

    private static int channel(int value, float factor) {
        return Math.max(0, Math.min(255, Math.round(value * factor)));
    }
}
