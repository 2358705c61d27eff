package com.welrerio.wifi.WebService.Models;

import java.util.List;

/** Devices added to and removed from a group. */
public class SOGroupAddDelete {
    public String groupUniID;
    public List<String> addMacAddresses;
    public List<String> deleteMacAddresses;
}
