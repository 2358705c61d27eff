package com.welrerio.wifi.WebService.Models;

import java.util.ArrayList;
import java.util.List;

/** What the feedback page is told: the user's devices, the account, the app version and the Wi-Fi. */
public class FeedbackAllInfo {
    public List<FeedbackDeviceInfo> feedbackList = new ArrayList<>();
    public String userName;
    public String token;
    public String appVer;
    public String ssid;
}
