package com.welrerio.wifi.WebService.Models;

import java.util.List;

/** A scene: its picture and the commands it sends. */
public class SOSceneItem {
    public String sceneUniId;
    public String sceneName;
    public String fileMd5;
    public String fileFormat;
    public List<SODataCommandItem> items;
}
