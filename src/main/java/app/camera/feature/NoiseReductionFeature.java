/*
 * Maps each noise-reduction mode to the integer written into a camera2 capture request, and
 * applies the current mode only when the camera reports at least one available noise-reduction
 * mode. The current mode starts as fast. The minimal and zeroShutterLag entries are added only on
 * API 23 and above.
 */
package app.camera.feature;

import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;

import io.flutter.plugins.camera.features.noisereduction.NoiseReductionMode;

import java.util.HashMap;

import camera.CameraProperties;
import features.CameraFeature;

public class NoiseReductionFeature extends CameraFeature<NoiseReductionMode> {
    private NoiseReductionMode currentMode;
    private final HashMap<NoiseReductionMode, Integer> modeValues;

    public NoiseReductionFeature(CameraProperties cameraProperties) {
        super(cameraProperties);
        this.currentMode = NoiseReductionMode.fast;
        this.modeValues = new HashMap();
        this.modeValues.put(NoiseReductionMode.off, 0);
        // currentMode still holds fast at this point, so this line maps fast to 1.
        this.modeValues.put(this.currentMode, 1);
        this.modeValues.put(NoiseReductionMode.highQuality, 2);
        if (Build.VERSION.SDK_INT >= 23) {
            this.modeValues.put(NoiseReductionMode.minimal, 3);
            this.modeValues.put(NoiseReductionMode.zeroShutterLag, 4);
        }

    }

    @Override
    public String getName() {
        return "NoiseReductionFeature";
    }

    @Override
    public void updateBuilder(CaptureRequest.Builder requestBuilder) {
        if (this.isSupported()) {
            Log.i("Camera", "updateNoiseReduction | currentSetting: " + this.currentMode);
            // On API levels below 23, a current mode of minimal or zeroShutterLag has no map
            // entry, so get returns null here.
            requestBuilder.set(CaptureRequest.NOISE_REDUCTION_MODE, (Integer)this.modeValues.get(this.currentMode));
        }
    }

    /**
     * A non-null, non-empty array counts as supported; the check does not look for currentMode
     * among the reported modes.
     */
    public boolean isSupported() {
        int[] availableModes = cameraProperties.getAvailableNoiseReductionModes();
        return availableModes != null && availableModes.length > 0;
    }
}
