package com.welrerio.wifi.WebService.Models;

/** A country and the cloud server that serves it. */
public class Nation {
    public String nationName;
    public String serverCode;
}
