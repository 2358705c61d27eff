package com.welrerio.wifi.WebService.Models;

/** A check code for a firmware upgrade. */
public class SOOTACheckCode {
    public String uniID;
    public String checkCode;
}
