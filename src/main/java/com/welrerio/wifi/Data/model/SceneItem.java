/*
 * Holds a scene's id, name and picture details in four final fields set once by the constructor;
 * the class has only getters, so an instance never changes after it is built.
 */
package com.welrerio.wifi.Data.model;

/** A scene as the app keeps it: its id, name and picture. */
public class SceneItem {
    private final String sceneUniId;
    private final String sceneName;
    /**
     * fileMd5 and fileFormat are kept exactly as the caller passes them, unchecked.
     */
    private final String fileMd5;
    private final String fileFormat;

    public SceneItem(String sceneUniId, String sceneName, String fileMd5, String fileFormat) {
        this.sceneUniId = sceneUniId;
        this.sceneName = sceneName;
        this.fileMd5 = fileMd5;
        this.fileFormat = fileFormat;
    }

    public String getSceneUniId() {
        return sceneUniId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFileFormat() {
        return fileFormat;
    }
}
