/*
 * Injects the given adapter straight into the activity's sceneAdapter field, with no other setup.
 */
package app.scene;

import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;
import com.welrerio.wifi.adapter.SceneAdapter;

public final class SceneEditBinder {
    public static void setAdapter(SceneEditActivity activity, SceneAdapter adapter) {
        activity.sceneAdapter = adapter;
    }
}
