package com.welrerio.wifi.Model.PreventConfusionModels;

import android.graphics.Color;

/** One colour of the mic tab's palette. */
public class MusicColor {
    public int red;
    public int green;
    public int blue;

    public MusicColor() {
    }

    public MusicColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** The opaque colour as an ARGB int. */
    public int getRGB() {
        return Color.rgb(red, green, blue);
    }
}
