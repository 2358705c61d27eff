/*
 * Holds a scene and its edit activity and builds two objects from them. createEditPresenter passes
 * the activity and the scene to a new SceneEditPresenter. createAdapter starts a SceneAdapter on a
 * new empty list rather than on the scene.
 */
package ble.inject;

import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditPresenter;
import com.welrerio.wifi.adapter.SceneAdapter;

import java.util.ArrayList;

public class SceneEditModule {

    private final SceneItem scene;
    private final SceneEditActivity activity;

    public SceneEditModule(SceneItem scene, SceneEditActivity activity) {
        this.scene = scene;
        this.activity = activity;
    }

    public SceneEditPresenter createEditPresenter() {
        return new SceneEditPresenter(activity, scene);
    }

    public SceneAdapter createAdapter() {
        return new SceneAdapter(activity, new ArrayList<>());
    }

}
