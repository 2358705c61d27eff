package com.welrerio.wifi.WebService.Models;

import java.util.List;

/** The commands of a scene. */
public class SOSaveSceneDetailItem {
    public String sceneUniId;
    public List<SODataCommandItem> items;
}
