package com.welrerio.wifi;

import android.media.audiofx.Visualizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stands in for the audio HAL's answer to Visualizer.getCaptureSizeRange(), a native method that
 * Robolectric's ShadowVisualizer leaves out (it would return null): 128 to 1024 samples, as
 * Android's audio effects report. Registered for every run in robolectric.properties.
 */
@Implements(Visualizer.class)
public class ShadowCaptureSizeRange extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }
}
