package com.welrerio.wifi.WebService.Models;

/** A built-in scene picture. */
public class InsideIcon {
    public String iconMd5;
    public String iconName;
}
