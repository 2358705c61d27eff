/*
 * Base screen for controlling one device or a group. It builds a toolbar, a TabLayout and a
 * ViewPager whose pages come from the fragments list, which subclasses fill through addTab in
 * initTabs. onCreate seeds powerOn from the first selected or remote device, shows notes about
 * remote devices, then asks the cloud for a firmware update and may offer an OTA dialog. While the
 * screen is started it observes ConnectionManager, and device-state notifications recompute
 * powerOn and call onPowerStateChanged. The selected tab's name drives updateMenuItems in
 * subclasses and the back-key handling. It also offers action sheets for exiting and for slow or
 * delayed switching.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import io.reactivex.functions.Consumer;

import app.cloud.CloudApi;

import com.all.view.MyViewPager;
import com.google.android.material.tabs.TabLayout;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.CommandPackagePowerOverDuration;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.SOUpdateInfo;
import com.welrerio.wifi.activity.OTA.DeviceOtaActivity;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import app.ui.ActionSheetPopup;

import settings.AppSettings;
import utils.DurationFormatter;

public abstract class ActivityTabBase extends ActivityCMDBase implements Observer {

    /**
     * Pages in tab order. addTab appends here in step with the TabLayout, so a tab's position
     * equals its fragment's index, and TabPagerAdapter relies on that.
     */
    protected ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private View rootLayout;
    private MyViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Text of the selected tab, set in onTabSelected. It stays empty until a tab is selected, and
     * it is compared with localized tab-name strings in onKeyDown and in subclass menu logic.
     */
    protected String currentTabName = "";
    /**
     * Power state shown by the UI. onCreate seeds it, update() refreshes it and subclasses may
     * overwrite it. It stays true when no device is known.
     */
    protected boolean powerOn = true;

    private LayoutInflater inflater;

    /**
     * Outer-instance reference used inside anonymous classes, for example when building intents.
     */
    ActivityTabBase activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_command_base);

        applyBackground((ImageView) findViewById(R.id.iv_background));
        // Selected devices take precedence over remote ones when seeding powerOn. When both lists
        // are empty, powerOn keeps its default of true.
        ArrayList<BaseDeviceInfo> selectedDevices = getSelectedDevices();
        ArrayList<BaseDeviceInfo> remoteDevices = getRemoteDevices();
        if (selectedDevices.size() > 0) {
            powerOn = selectedDevices.get(0).isPowerOn();
        } else if (remoteDevices.size() > 0) {
            powerOn = remoteDevices.get(0).isPowerOn();
        }

        // This must run before initTabs, because addTab needs the tabLayout, pagerAdapter and
        // inflater that are set up here.
        initToolbarAndPager();
        initTabs(savedInstanceState);

        // 远程不可用提示
        boolean showMixedNote = AppSettings.getInstance().getBoolean("Remote_Disabled_Note", true);
        boolean showRemoteOnlyNote = false;
        // When the first remote device is type 162 or 163, the remote-only note is off unless a
        // stored value turns it on. For other devices it is on by default.
        if (remoteDevices.size() > 0 && (remoteDevices.get(0).getDeviceType() == 162 || remoteDevices.get(0).getDeviceType() == 163)) {
            showRemoteOnlyNote = AppSettings.getInstance().getBoolean("Remote_OnlyRemote_Note", false);
        } else {
            showRemoteOnlyNote = AppSettings.getInstance().getBoolean("Remote_OnlyRemote_Note", true);
        }

        // This is the mixed case, where at least one remote device and at least one selected
        // device exist. Tapping the always-ignore action stores false, so the note is not shown on
        // later visits.
        if (hasRemoteDevices()) {
            if (showMixedNote)
                showNoteWithAction(rootLayout, R.string.remote_not_work, R.string.always_ignored, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppSettings.getInstance().putBoolean("Remote_Disabled_Note", false);
                    }
                });
        } else {
            // 全部为远程
            if (hasOnlyRemoteDevices() && showRemoteOnlyNote) {
                // This branch is only reached when the lists are not mixed. It shows the note when
                // every device is remote and the stored flag allows it.
                showNoteWithAction(rootLayout, R.string.remote_not_work2, R.string.always_ignored, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppSettings.getInstance().putBoolean("Remote_OnlyRemote_Note", false);
                    }
                });
            }
        }

        // 检查更新
        checkFirmwareUpdate();
    }

    /**
     * True when there are remote devices and no selected ones.
     */
    protected boolean hasOnlyRemoteDevices() {
        return getRemoteDevices().size() > 0 && getSelectedDevices().size() <= 0;
    }

    /**
     * True only when both lists are non-empty, so remote and selected devices are mixed.
     */
    private boolean hasRemoteDevices() {
        return getRemoteDevices().size() > 0 && getSelectedDevices().size() > 0;
    }


    /**
     * Called from onCreate after the pager exists; implementations add their pages with addTab.
     */
    protected abstract void initTabs(Bundle savedInstanceState);

    /**
     * Called on every tab selection, so subclasses can show or hide menu items for the current
     * tab.
     */
    protected abstract void updateMenuItems();

    /**
     * Called from update() only when the recomputed power state differs from powerOn, and after
     * the field has been updated.
     */
    protected abstract void onPowerStateChanged(boolean powerOn);

    private void initToolbarAndPager() {

        inflater = getLayoutInflater();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getDeviceTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rootLayout = findViewById(R.id.root_layout);
        viewPager = (MyViewPager) findViewById(R.id.a_command_ViewPager);

        tabLayout = (TabLayout) findViewById(R.id.a_command_tabLayout);
        tabLayout.setOnTabSelectedListener(tabSelectedListener);

        // The adapter reads fragments live, so pages added later by addTab appear once
        // notifyDataSetChanged is called.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);


    }

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tab text is the title string set in addTab, so it matches getString of the same
            // resource.
            currentTabName = tab.getText().toString();
            // Tab and page positions match because addTab appends to both in the same order.
            viewPager.setCurrentItem(tab.getPosition());

            updateMenuItems();
        }
    };

    /**
     * count is the total number of tabs being added, not this tab's index, and is used to size
     * each tab's width.
     */
    protected void addTab(int count, int titleRes, int iconRes, Fragment fragment) {

        if ("brightco".equals("lumenco")) {
            try {
                Class<?> aClass = Class.forName("com.welrerio.wifi.dynamic.LallunmerDynamicFragment");
                fragment = (Fragment) aClass.newInstance();
                titleRes = R.string.text_Scenes;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Appending before notifying the adapter makes getCount include the new page.
        fragments.add(fragment);

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(titleRes);
        tab.setCustomView(createTabView(count, titleRes, iconRes));
        tabLayout.addTab(tab);

        pagerAdapter.notifyDataSetChanged();

        // hide the tab bar when there is only one tab
        if (fragments.size() <= 1) {
            setTabLayoutVisible(false);
        } else {
            setTabLayoutVisible(true);
        }
    }

    private View createTabView(int count, int titleRes, int iconRes) {

        // The view is inflated without a parent, so explicit LayoutParams are set below.
        View customTabView = inflater.inflate(R.layout.tab_item, null);

        // set the width for screen adaptation
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each tab gets an equal share of the screen width, with at most five per screen. On a
        // 1080 px screen, 3 tabs are 360 px each and 7 tabs are 216 px each.
        int width = dm.widthPixels / count;
        if (count > 5) {
            width = dm.widthPixels / 5;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        customTabView.setLayoutParams(lp);

        ImageView iconView = (ImageView) customTabView.findViewById(R.id.tab_item_ivImage);
        TextView textTitle = (TextView) customTabView.findViewById(R.id.tab_item_tvItemText);

        textTitle.setText(titleRes);
        iconView.setImageResource(iconRes);
        return customTabView;
    }

    protected void setTabLayoutVisible(boolean visible) {
        if (visible) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    protected View getRootView() {
        return rootLayout;
    }

    /**
     * update
     **/
    private static final String KEY_DO_NOT_REMIND_PREFIX = "Do not remind - ";

    /**
     * Only one device's state is read: the first selected device, or else the first remote one. It
     * returns false when both lists are empty.
     */
    private boolean hasAnyDevicePowerOn() {
        ArrayList<BaseDeviceInfo> devices = null;
        if (selectedDeviceList.size() > 0)
            devices = selectedDeviceList;
        else if (remoteDeviceList.size() > 0)
            devices = remoteDeviceList;
        else
            return false;

        return devices.get(0).isPowerOn();
    }

    /**
     * Runs from onCreate, and only for a group of exactly one device.
     */
    private void checkFirmwareUpdate() {
        if (getGroupDevices().size() != 1) {
            return;
        }

        final BaseDeviceInfo device = getFirstOnlineDevice();
        if (device == null || device.getModuleName() == null || TextUtils.isEmpty(device.getModuleName()))
            return;
        // 如果本地已设置不再提醒更新，则直接跳过
        String doNotRemindKey = KEY_DO_NOT_REMIND_PREFIX + device.getMacAddress() + "-" + device.getModuleName();
        // The key combines the MAC and the module name, so a do-not-remind choice holds per device
        // and module. It is built before any rename below, so it uses the unrenamed name.
        if (AppSettings.getInstance().getBoolean(doNotRemindKey, false)) {
            return;
        }
        final ModuleDetailInfo moduleDetail;

        // double check
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
                || device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE || device.isOnlineRemote()) {

        } else {
            // Leaves unless the device is online locally over Wi-Fi or BLE, or online remotely.
            return;
        }

        // some older modules of type 14 get a suffixed module name
        boolean isModuleRenamed = false;
        // Type 14 devices with version 9 or lower, a five-character module name and hardware type
        // "4" get a suffix. Version 8 with subtype 5 gets the first suffix and all others get the
        // PWM one. The new name is written onto the device object, and the module detail lookup
        // below uses it.
        if (device.getDeviceType() == 14 && device.getStateInfo().getVersionNum() <= 9 && device.getModuleName().length() == 5 &&
                device.getHardwareInfo().hardwareType.equals("4")) {
            device.setModuleName(device.getModuleName() + (device.getStateInfo().getVersionNum() == 8 && device.getHardwareInfo().hardwareSubType == 5 ? "_20201118_ZG-BL" : "_20201118_ZG-BL-PWM"));
            // A renamed module is left out of the local OTA intent (see showOtaUpdateDialog).
            isModuleRenamed = true;
        }
        moduleDetail = device.getModuleDetailInfo(device.getModuleName());
        // When the firmware version number is 0, no cloud check is made.
        if (moduleDetail.firmwareVerNum == 0)
            return;

        // Final copy, so the anonymous consumer can capture it.
        final boolean moduleRenamed = isModuleRenamed;

        // The update result is handled in the success consumer. Errors are ignored, so a failed
        // check shows nothing.
        CloudApi.checkNewVersion(moduleDetail).subscribe(new Consumer<SOUpdateInfo>() {
            @Override
            public void accept(final SOUpdateInfo updateInfo) {
                showOtaUpdateDialog(device, moduleDetail, moduleRenamed, doNotRemindKey, updateInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {

            }
        });


    }

    private void showOtaUpdateDialog(final BaseDeviceInfo device, final ModuleDetailInfo moduleDetail, final boolean moduleRenamed,
                                     final String doNotRemindKey, final SOUpdateInfo updateInfo) {
        // The dialog appears only when the cloud reports a newer version with status 1; otherwise
        // the result is dropped.
        if (updateInfo.hasNewVersion && updateInfo.status == 1) {
            showAlertDialog("", getString(R.string.OTACheck_Alert_Title) + device.getModuleDetailInfo("").toString() + "." + updateInfo.firmwareVerNum_New, getString(R.string.str_upgrade), getString(R.string.str_cancel),
                    getString(R.string.str_donot_reminders), new DialogCallback() {
                        @Override
                        public void onPositive() {
                            // Remote devices other than type 14 are updated through the remote OTA
                            // screen built by FlutterUtil, started with request code 99. All
                            // others, including remote type 14 devices, go to the local
                            // DeviceOtaActivity.
                            if (device.isOnlineRemote() && device.getDeviceType() != 14) {
                                ModuleDetailInfo updatedModuleInfo = ModuleDetailInfo.fromDeviceInfo(moduleDetail.deviceType, moduleDetail.moduleType, updateInfo);
                                String updateContent = updateInfo.content;
                                Intent intent = FlutterUtil.createRemoteOtaIntent(activity, moduleDetail, updatedModuleInfo, updateContent);
                                intent.putExtra("deviceId", device.getRemoteDevice().getDeviceId());
                                startActivityForResult(intent, 99);
                            } else {
                                Intent intent = new Intent(ActivityTabBase.this, DeviceOtaActivity.class);
                                intent.putExtra("newVerName", device.getModuleDetailInfo("").toString() + "." +
                                        updateInfo.firmwareVerNum_New);
                                intent.putExtra("updateContent", updateInfo.content);
                                // Renamed modules are sent without the ModuleDetailInfo extra.
                                if (!moduleRenamed)
                                    intent.putExtra("ModuleDetailInfo", moduleDetail);
                                intent.putExtra("macAddress", device.getMacAddress());
                                intent.putExtra("TimeOut", updateInfo.timeoutSeconds);
                                // isBLE is true only for a local BLE connection.
                                intent.putExtra("isBLE", device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE);

                                ActivityTabBase.this.startActivity(intent);
                            }
                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onNeutral() {
                            // Stores the per-device-and-module flag that checkFirmwareUpdate
                            // reads, so later visits skip the check.
                            AppSettings.getInstance().putBoolean(doNotRemindKey, true);
                        }
                    });
        }
    }


    /**
     * Works in two passes. A device online locally over Wi-Fi or BLE wins over one online remotely
     * only, whatever the list order. Devices without state info are skipped, and null is returned
     * when none qualify.
     */
    public BaseDeviceInfo getFirstOnlineDevice() {
        // 先找本地的
        for (BaseDeviceInfo device : getGroupDevices()) {
            if (device != null && device.getStateInfo() != null && (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi || device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE)) {
                return device;
            }
        }

        // 再找远程的
        for (BaseDeviceInfo device : getGroupDevices()) {
            if (device != null && device.getStateInfo() != null && device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                return device;
            }
        }
        return null;
    }


    /**
     * 退出确认框
     */
    protected void showExitDialog() {

        // Values 0 and 1 match the positions handled in onItemSelected.
        ArrayList<ListValueItem> values = new ArrayList<>();
        values.add(new ListValueItem(0, getString(R.string.MicRecord_goList), null));
        values.add(new ListValueItem(1, getString(R.string.MicRecord_goBackground), null));

        ActionSheetPopup actionSheet = new ActionSheetPopup(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                if (position == 0) {
                    finish();
                } else if (position == 1) {
                    // Goes to the home screen without finishing, leaving this activity in the
                    // background; position 0 instead finishes it.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                }
            }
        };

        actionSheet.setItems(values);
        actionSheet.show(rootLayout);
    }

    /**
     * auto switch menu
     */
    public void showAutoOnOffMenu() {

        ArrayList<ListValueItem> values = new ArrayList<ListValueItem>();
        BaseDeviceInfo onlineDevice = getFirstOnlineDevice();
        // The slow option appears only when the first online device supports it.
        if (onlineDevice != null && onlineDevice.supportsSlowSwitch()) {
            values.add(new ListValueItem(0, getString(R.string.str_switch_slowly_auto_on_off)));
        }

        values.add(new ListValueItem(1, getString(R.string.str_switch_delay_auto_on_off)));

        ActionSheetPopup actionSheetPopup = new ActionSheetPopup(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                // Dispatches on the item value, not the position, because position 0 is the delay
                // entry when the slow option is absent.
                int id = item.value;
                if (id == 0) {
                    showSlowlySwitchDialog();
                } else {
                    showDelaySwitchDialog();
                }

            }
        };
        actionSheetPopup.setItems(values);
        actionSheetPopup.show(getRootView());
    }

    private void showDelaySwitchDialog() {
        String title = getString(R.string.str_switch_delay_duration_time);

        ArrayList<ListValueItem> values = new ArrayList<ListValueItem>();
        // Offers seven choices, from 10 to 3600 (60 * 60). The chosen value is sent as the third
        // argument, with a fixed 200 as the second.
        values.add(new ListValueItem(10, DurationFormatter.format(this, 10)));
        values.add(new ListValueItem(30, DurationFormatter.format(this, 30)));
        values.add(new ListValueItem(2 * 60, DurationFormatter.format(this, 2 * 60)));
        values.add(new ListValueItem(5 * 60, DurationFormatter.format(this, 5 * 60)));
        values.add(new ListValueItem(10 * 60, DurationFormatter.format(this, 10 * 60)));
        values.add(new ListValueItem(30 * 60, DurationFormatter.format(this, 30 * 60)));
        values.add(new ListValueItem(60 * 60, DurationFormatter.format(this, 60 * 60)));

        ActionSheetPopup actionSheetPopup = new ActionSheetPopup(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                int duration = item.value;
                sendPowerOverDuration(CommandPackagePowerOverDuration.PowerType.PowerType_PowerSwitch, 200, duration, true);
                showDelayAutoOnOffToast(duration, !powerOn);
            }

        };
        actionSheetPopup.setItems(values);
        actionSheetPopup.showWithTitle(getRootView(), title);

    }

    private void showDelayAutoOnOffToast(int duration, boolean powerOn) {
        String durationStr = DurationFormatter.format(this, duration);
        // The braces are wrapped in character classes so the regex matches the literal
        // {OverDuration} placeholder instead of reading them as a quantifier.
        Toast.makeText(this, getString(R.string.str_switch_delay_auto_on_off_Successful).replaceAll("[{]OverDuration[}]", durationStr), Toast.LENGTH_LONG).show();
    }

    private void showSlowlySwitchDialog() {

        String title = getString(R.string.str_switch_slowly_duration_time);

        ArrayList<ListValueItem> values = new ArrayList<ListValueItem>();
        // Offers six choices, from 10 to 1800; unlike the delay sheet, there is no 3600 option.
        values.add(new ListValueItem(10, DurationFormatter.format(this, 10)));
        values.add(new ListValueItem(30, DurationFormatter.format(this, 30)));
        values.add(new ListValueItem(2 * 60, DurationFormatter.format(this, 2 * 60)));
        values.add(new ListValueItem(5 * 60, DurationFormatter.format(this, 5 * 60)));
        values.add(new ListValueItem(10 * 60, DurationFormatter.format(this, 10 * 60)));
        values.add(new ListValueItem(30 * 60, DurationFormatter.format(this, 30 * 60)));

        ActionSheetPopup actionSheetPopup = new ActionSheetPopup(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                int duration = item.value;
                // The chosen value is multiplied by 100 for the second argument, with 0 as the
                // third; for example, 30 becomes 3000.
                sendPowerOverDuration(CommandPackagePowerOverDuration.PowerType.PowerType_PowerSwitch, 100 * duration, 0, true);
                showSlowlyAutoOnOffToast(duration, !powerOn);
            }
        };
        actionSheetPopup.setItems(values);
        actionSheetPopup.showWithTitle(getRootView(), title);

    }

    private void showSlowlyAutoOnOffToast(int duration, boolean powerOn) {
        String durationStr = DurationFormatter.format(this, duration);
        // Same placeholder substitution as the delay toast, but with the slow-switch message.
        Toast.makeText(this, getString(R.string.str_switch_slowly_auto_on_off_Successful).replaceAll("[{]OverDuration[}]", durationStr), Toast.LENGTH_LONG).show();
    }

    /**
     * Back opens the exit sheet while the mic tab is current, and the default handling is skipped;
     * other keys keep their normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Compares with the localized tab title, since currentTabName holds the tab text.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentTabName.equals(getString(R.string.tab_name_mic))) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean isDelaySupported() {
        if ("wifi".equals("blev2") || "brightco".equals("brightcoblev2") || "brightco".equals("northco")) {
            boolean ret = true;
            // every device has to support it
            int minVersion = 999;
            for (BaseDeviceInfo device : getGroupDevices()) {
                if (device.getFirmwareVersion() < minVersion)
                    minVersion = device.getFirmwareVersion();
                if (!device.supportsDelay())
                    ret = false;
            }

            return ret;
        } else {
            return super.isDelaySupported();
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is only asked for positions below getCount, so the index stays within
            // fragments.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    protected void openTimerList() {
        // Gives the timer screen the same title, type, group MAC list and wiring type that this
        // screen uses.
        Intent intent = new Intent(activity, ActivityCMDTimerList.class);
        intent.putExtra(DEVICE_TITLE, getDeviceTitle());
        intent.putExtra(DEVICE_TYPE, getDeviceType());
        intent.putExtra(GROUP_DEVICE_MAC, getGroupDeviceMacs());
        intent.putExtra(WIRING_TYPE, getWiringType());
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is registered only while the screen is started and is removed in onStop. If
        // getCurrent returns null, nothing is observed.
        Observable manager = ConnectionManager.getCurrent();
        if (manager != null) {
            manager.addObserver(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Observable manager = ConnectionManager.getCurrent();
        if (manager != null) {
            manager.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // A null arg throws inside equals and is swallowed by the catch, as is any other
            // exception. Only device-state-changed notifications are acted on.
            if (arg.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceStateChanged)) {
                boolean newPowerOn = hasAnyDevicePowerOn();
                // onPowerStateChanged fires only on a real change, such as true to false, not on
                // every notification.
                if (powerOn != newPowerOn) {
                    powerOn = newPowerOn;
                    onPowerStateChanged(powerOn);
                }
            }
        } catch (Exception e) {

        }

    }


    @Override
    public ArrayList<BaseDeviceInfo> getSelectedDevices() {
        if ("wifi".equals("blev2") || "brightco".equals("brightcoblev2") || "brightco".equals("northco")) {
            ArrayList<BaseDeviceInfo> deviceInfos = new ArrayList<>();
            for (BaseDeviceInfo device : getGroupDevices()) {
                deviceInfos.add(device);
            }

            // also keep them as the selected devices
            selectedDeviceList.clear();
            selectedDeviceList.addAll(deviceInfos);
            return deviceInfos;
        }
        return super.getSelectedDevices();
    }

    @Override
    public ArrayList<BaseDeviceInfo> getGroupDevices() {
        if ("wifi".equals("blev2") || "brightco".equals("brightcoblev2") || "brightco".equals("northco")) {
            Intent intent = getIntent();
            ArrayList<String> macs = intent.getStringArrayListExtra(GROUP_DEVICE_MAC);
            ArrayList<BaseDeviceInfo> deviceInfos = new ArrayList<>();
            if (macs != null) {
                for (String mac : macs) {
                    // 取出原生的设备对象
                    if (ConnectionManager.getCurrent() != null) {
                        BaseDeviceInfo deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(mac);
                        if (deviceInfo != null)
                            deviceInfos.add(deviceInfo);
                    }
                }
            }
            return deviceInfos;
        } else {
            return super.getGroupDevices();
        }
    }

}
