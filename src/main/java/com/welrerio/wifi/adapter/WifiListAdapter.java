package com.welrerio.wifi.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welrerio.wifi.Model.WifiInfo;

import java.util.ArrayList;

/** A list row per network, showing its SSID. */
public class WifiListAdapter extends ArrayAdapter<WifiInfo> {
    public WifiListAdapter(Context context, ArrayList<WifiInfo> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
