package com.welrerio.wifi.adapter;

import android.content.Context;

import com.welrerio.wifi.Model.WifiInfo;

import java.util.ArrayList;

/** The routers the device can be put on, one row each. */
public class RouterListAdapter extends WifiListAdapter {
    public RouterListAdapter(Context context, ArrayList<WifiInfo> list) {
        super(context, list);
    }
}
