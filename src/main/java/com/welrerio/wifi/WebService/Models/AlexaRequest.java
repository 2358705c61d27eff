package com.welrerio.wifi.WebService.Models;

/** Asks for the page that links the account to Alexa. */
public class AlexaRequest {
    public String os;
}
