package com.welrerio.wifi.WebService.Models;

/** Answer of registerUser. */
public class RegisterResponse {
    public String userID;
    public String userUniID;
}
