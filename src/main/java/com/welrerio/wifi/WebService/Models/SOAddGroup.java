/*
 * Pairs the new group's name with the MACs of its member devices.
 */
package com.welrerio.wifi.WebService.Models;

import java.util.List;

/** A new group. */
public class SOAddGroup {
    public String groupName;
    public List<String> macAddresses;
}
