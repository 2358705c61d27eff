package com.welrerio.wifi.iap;

/** Posted on the event bus after a purchase: screens showing the subscription reload it. */
public class RefreshVipStatusEvent {
}
