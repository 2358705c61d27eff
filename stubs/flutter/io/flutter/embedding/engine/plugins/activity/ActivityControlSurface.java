// Stand-in for Flutter's io.flutter.embedding.engine.plugins.activity.ActivityControlSurface (the
// Flutter engine is not served by Maven): how the host activity attaches to the engine's plug-ins
// and hands them its results (the real attach also takes the activity's lifecycle). See README,
// "Stand-ins".
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    void detachFromActivity();

    /** As on a rotation: the next attachToActivity reattaches the plug-ins to the new activity. */
    void detachFromActivityForConfigChanges();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
