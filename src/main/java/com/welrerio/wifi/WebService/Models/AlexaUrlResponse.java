package com.welrerio.wifi.WebService.Models;

/** The page that links the account to Alexa. */
public class AlexaUrlResponse {
    public String url;
}
