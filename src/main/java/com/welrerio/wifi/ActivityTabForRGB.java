package com.welrerio.wifi;

import android.os.Bundle;

import java.util.ArrayList;

import tabs.TabItem;

/**
 * Control screen for RGB devices: the mic tab in colour mode, which drives the lights with the
 * palette's colours.
 */
public class ActivityTabForRGB extends ActivityTabBase {

    @Override
    protected void initTabs(Bundle savedInstanceState) {
        ArrayList<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem(FragmentNewMic.newInstance(false), R.string.tab_name_mic, R.drawable.sel_img_tab_mic));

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
