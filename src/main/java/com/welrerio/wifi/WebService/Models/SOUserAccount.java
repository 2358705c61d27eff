package com.welrerio.wifi.WebService.Models;

/** A user a device is bound to. */
public class SOUserAccount {
    public String userID;
    public String userUniID;
}
