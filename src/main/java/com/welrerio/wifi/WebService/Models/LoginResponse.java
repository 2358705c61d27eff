package com.welrerio.wifi.WebService.Models;

/** Answer of login: the account and its session token. */
public class LoginResponse {
    public String userID;
    public String userUniID;
    public String token;
}
