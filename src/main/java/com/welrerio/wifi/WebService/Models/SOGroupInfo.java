/*
 * Names a group and lists its devices by MAC, together with the group's unique id.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

/** A group of devices. */
public class SOGroupInfo {
    public String groupUniID;
    public String groupName;
    public List<String> macAddresses;
}
