// Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry (the Flutter engine is not served
// by Maven): the listener type plug-ins register on their activity binding. See README, "Stand-ins".
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        /** True when this listener handled the result. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
