package com.welrerio.wifi;

import android.os.Bundle;

import java.util.ArrayList;

import ea.WiringDeviceInfo;

import tabs.TabItem;

/**
 * Control screen for RGB devices: the mic tab in colour mode, which drives the lights with the
 * palette's colours, and for wired strips the colourful presets tab.
 */
public class ActivityTabForRGB extends ActivityTabBase {

    @Override
    protected void initTabs(Bundle savedInstanceState) {
        ArrayList<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem(FragmentNewMic.newInstance(false), R.string.tab_name_mic, R.drawable.sel_img_tab_mic));
        // wired strips also get their colourful presets
        if (getGroupDevices().size() > 0 && getGroupDevices().get(0) instanceof WiringDeviceInfo) {
            tabs.add(new TabItem(StaticColorfulFragment.newInstance(), R.string.tab_name_colorful, R.drawable.sel_img_tab_colorful));
        }

        for (TabItem item : tabs) {
            addTab(tabs.size(), item.getTitleRes(), item.getIconRes(), item.getFragment());
        }
    }

    /** The mic tab shows no menu items. */
    @Override
    protected void updateMenuItems() {
    }

    @Override
    protected void onPowerStateChanged(boolean powerOn) {
        this.powerOn = powerOn;
    }
}
