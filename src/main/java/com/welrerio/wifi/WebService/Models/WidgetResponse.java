package com.welrerio.wifi.WebService.Models;

import java.util.List;

/** Answer of a group or scene run: the devices it reached and, when some failed, why. */
public class WidgetResponse {
    public List<String> allow;
    public String errorInfo;
}
