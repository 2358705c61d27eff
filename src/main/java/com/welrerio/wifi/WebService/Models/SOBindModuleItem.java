package com.welrerio.wifi.WebService.Models;

/** Body of bindToMeWithModel: the module to bind to the account and its friendly name. */
public class SOBindModuleItem {
    public String moduleFriendlyName;
    public SOModuleItem module;
    public String opType;
    public String securityID;
}
