package com.welrerio.wifi.WebService.Models;

import java.util.List;

/** The scenes a group runs. */
public class SynchronizeGroupScene {
    public String groupUniID;
    public List<String> sceneUniIDs;
}
