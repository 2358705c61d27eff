package com.welrerio.wifi;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import devicetypes.BulbDeviceType;
import devicetypes.DimmingDeviceType;

import app.styleattrs.CctFragment;
import app.styleattrs.CoolFragment;
import app.styleattrs.WarmFragment;

import java.util.ArrayList;

import tabs.TabItem;

/**
 * Control screen for bulb and dimming devices. The tab set depends on the first group device.
 */
public class ActivityTabForBulb extends ActivityTabBase {

    private ArrayList<Fragment> fragmentCache;

    private MenuItem switchMenuItem;
    private MenuItem timerMenuItem;
    private MenuItem delayMenuItem;
    /**
     * Its power listener is set in onCreate and cleared in onDestroy, so the device does not keep
     * calling back into a destroyed activity.
     */
    private BaseDeviceInfo bulbDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so powerOn and the tabs already exist.
        bulbDevice = getFirstOnlineDevice();
        if (bulbDevice != null)
            bulbDevice.setPowerStateListener(this::setPowerIcon);
    }

    @Override
    protected void onDestroy() {
        if (bulbDevice != null)
            bulbDevice.setPowerStateListener(null);
        super.onDestroy();
    }

    /**
     * Only the first group device decides, and dimming is checked before bulb. An empty group, or
     * any other type, leaves no tabs.
     */
    @Override
    protected void initTabs(Bundle savedInstanceState) {
        // Fragment Cache
        fragmentCache = new ArrayList<Fragment>();

        // Tab
        ArrayList<BaseDeviceInfo> devices = getGroupDevices();
        if (devices.size() > 0) {
            if (devices.get(0) instanceof DimmingDeviceType) {
                initDimmingTabs();
            } else if (devices.get(0) instanceof BulbDeviceType) {
                initBulbTabs();
            }
        }
    }


    /**
     * The candle tab sits before mic and is added only when delay is supported. tabs.size() is
     * passed so every tab gets the same width.
     */
    private void initBulbTabs() {

        ArrayList<TabItem> tabs = new ArrayList<>();

        tabs.add(new TabItem(new CctFragment(), R.string.tab_name_cct, R.drawable.sel_img_tab_cct));
        tabs.add(new TabItem(new WarmFragment(), R.string.tab_name_warm, R.drawable.sel_img_tab_ww));
        tabs.add(new TabItem(new CoolFragment(), R.string.tab_name_cool, R.drawable.sel_img_tab_cw));
        if (isDelaySupported()) {
            tabs.add(new TabItem(new FragmentCandleMode(), R.string.str_candle, R.drawable.sel_img_tab_candle));

        }
        tabs.add(new TabItem(new Fragment(), R.string.tab_name_mic, R.drawable.sel_img_tab_mic));

        for (TabItem item : tabs) {
            addTab(tabs.size(), item.getTitleRes(), item.getIconRes(), item.getFragment());
        }
    }

    /**
     * Unlike the bulb set, candle comes after mic here.
     */
    private void initDimmingTabs() {

        ArrayList<TabItem> tabs = new ArrayList<>();
        tabs.add(new TabItem(new CoolFragment(), R.string.tab_name_Dimming, R.drawable.sel_img_tab_cct));
        tabs.add(new TabItem(new Fragment(), R.string.tab_name_mic, R.drawable.sel_img_tab_mic));
        if (isDelaySupported()) {
            tabs.add(new TabItem(new FragmentCandleMode(), R.string.str_candle, R.drawable.sel_img_tab_candle));
        }
        for (TabItem item : tabs) {
            addTab(tabs.size(), item.getTitleRes(), item.getIconRes(), item.getFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_command_base, menu);

        switchMenuItem = menu.findItem(R.id.menu_command_base_Switch);
        timerMenuItem = menu.findItem(R.id.menu_command_base_Timer);
        delayMenuItem = menu.findItem(R.id.menu_command_base_Delay);

        // Syncs the icon with whatever powerOn holds when the menu is first built.
        setPowerIcon(powerOn);

        if (timerMenuItem != null) {
            if (BaseDeviceInfo.isTimerUnsupported(getDeviceType())) {
                timerMenuItem.setVisible(false);
            } else {
                timerMenuItem.setVisible(true);
            }
        }

        delayMenuItem.setVisible(isDelaySupported());

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_command_base_Switch:
                // Requests the opposite of the cached state.
                boolean newState = !powerOn;
                switchPower(newState, true);
                break;

            case R.id.menu_command_base_Timer:
                openTimerList();
                break;

            case R.id.menu_command_base_Delay:
                showAutoOnOffMenu();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void updateMenuItems() {
        // The menu is not built yet. onCreateOptionsMenu sets the initial visibility.
        if (timerMenuItem == null || switchMenuItem == null || delayMenuItem == null) {
            return;
        }

        // Audio tabs hide the switch, timer and delay items.
        if (currentTabName.equals(getString(R.string.tab_name_mic))
                || currentTabName.equals(getString(R.string.tab_name_music))
                || currentTabName.equals(getString(R.string.tab_name_cinema))
        ) {
            switchMenuItem.setVisible(false);
            timerMenuItem.setVisible(false);
            delayMenuItem.setVisible(false);
        } else {
            switchMenuItem.setVisible(true);

            delayMenuItem.setVisible(isDelaySupported());

            if (!BaseDeviceInfo.isTimerUnsupported(getDeviceType())) {
                timerMenuItem.setVisible(true);
            } else {
                timerMenuItem.setVisible(false);
            }
        }
    }

    @Override
    protected void onPowerStateChanged(boolean powerOn) {
        setPowerIcon(powerOn);
    }

    /**
     * Also serves as the device's power listener, so the switch item always toggles from the
     * latest state.
     */
    public void setPowerIcon(boolean powerOn) {
        this.powerOn = powerOn;

        if (switchMenuItem != null)
            switchMenuItem.setIcon(powerOn ? R.drawable.ic_power_on : R.drawable.ic_power_off);
    }


}
