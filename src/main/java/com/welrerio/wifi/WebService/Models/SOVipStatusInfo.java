package com.welrerio.wifi.WebService.Models;

import java.util.Date;

/** The account's subscription to a service: 1 active until enableTime, 2 expired, 3 never subscribed. */
public class SOVipStatusInfo {
    private int vipStatus;
    private Date enableTime;

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public Date getEnableTime() {
        return enableTime;
    }
}
