/*
 * Shows a full-screen modal list of every device as a checkbox, pre-ticking those already in a
 * given group, and reports the ticked devices through onDevicesAssigned when confirm is pressed.
 * setData builds the adapter, which keeps its own copies of the device list and the starting
 * selection and updates that selection as boxes are clicked. Confirm reads the adapter's selection
 * list, so setData must run before confirm is tapped. Cancel, and a tap on the content root, only
 * close the window.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import data.DeviceGroup;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;

import java.util.ArrayList;

import settings.AppSettings;

public abstract class GroupDeviceAssignPopup extends BasePopup {
    ArrayList<BaseDeviceInfo> allDevices;
    /**
     * allDevices and group hold what setData last received; the adapter works on its own copies.
     */
    DeviceGroup group;
    DeviceAssignAdapter adapter;

    ListView deviceListView = null;
    TextView cancelText = null;
    TextView confirmText = null;

    PopupWindow popup;

    public GroupDeviceAssignPopup(Context context) {
        super(context);

        setContentLayout(R.layout.pop_group_device_assign);

        initViews();
    }

    private void initViews() {
        cancelText = (TextView) getContentView().findViewById(R.id.uc_pop_group_device_assign_btnCancel);
        confirmText = (TextView) getContentView().findViewById(R.id.uc_pop_group_device_assign_btnConfirm);
        deviceListView = (ListView) getContentView().findViewById(R.id.uc_pop_group_device_assign_listView);

        // A tap on the content root closes the popup without reporting a selection.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives the adapter's own list, not a copy, so later changes to it
                // by the receiver also change the adapter's selection.
                dismiss();
                onDevicesAssigned(adapter.getSelectedDevices());
            }
        });
    }


    @Override
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void show(View anchor) {
        popup = new PopupWindow(getContentView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Replaces any earlier adapter, so calling this again resets the ticks to the new group's
     * devices and drops unconfirmed changes.
     */
    public void setData(ArrayList<BaseDeviceInfo> allDevices, DeviceGroup group) {
        this.allDevices = allDevices;
        this.group = group;

        adapter = new DeviceAssignAdapter(getContext(), this.allDevices, this.group);
        deviceListView.setAdapter(adapter);
    }

    static class DeviceAssignAdapter extends BaseAdapter {
        ArrayList<BaseDeviceInfo> devices = new ArrayList<BaseDeviceInfo>();
        ArrayList<BaseDeviceInfo> selectedDevices = new ArrayList<BaseDeviceInfo>();

        LayoutInflater inflater;

        private Context context;

        /**
         * Both lists are new ArrayLists filled with addAll, so adding or removing entries here
         * does not change the caller's list or the group's device list.
         */
        public DeviceAssignAdapter(Context context, ArrayList<BaseDeviceInfo> devices, DeviceGroup group) {
            this.context = context;

            this.selectedDevices.addAll(group.getDevices());
            this.devices.addAll(devices);

            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Text color depends on the "AppTheme" setting: 2 is dark, 3 is light
        private void applyTextColors(CheckBox ... checkBoxes) {
            // Any value other than 2 or 3, including the default 1 when the setting is missing,
            // falls to the base content color.
            int theme = AppSettings.getInstance().getInt("AppTheme", 1);

            if (2 == theme)
                for (CheckBox txt : checkBoxes)
                    txt.setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
            else if (3 == theme)
                for (CheckBox txt : checkBoxes)
                    txt.setTextColor(context.getResources().getColor(R.color.light_ContentTextColor1));
            else
                for (CheckBox txt : checkBoxes)
                    txt.setTextColor(context.getResources().getColor(R.color.ContentTextColor1));
        }

        public ArrayList<BaseDeviceInfo> getSelectedDevices() {
            return selectedDevices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so the third row has id 2.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_group_device_assign, null);
            }
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.list_item_group_dev_assign_checkBox);

            final BaseDeviceInfo device = devices.get(position);


            BasePopup.applyTheme(context, checkBox);

            checkBox.setText(device.getName());
            applyTextColors(checkBox);

            // A recycled row may still carry the tick of the device it showed before, so the state
            // is set explicitly either way; membership uses contains, which compares with equals.
            if (selectedDevices.contains(device)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // A new listener per bind captures this row's device; checking adds it only if absent
            // and unchecking removes it only if present, so repeated clicks never leave duplicates
            // in the list.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        if (!selectedDevices.contains(device)) {
                            selectedDevices.add(device);
                        }
                    } else {
                        if (selectedDevices.contains(device)) {
                            selectedDevices.remove(device);
                        }
                    }
                }
            });
            return convertView;
        }

    }

    public abstract void onDevicesAssigned(ArrayList<BaseDeviceInfo> devices);
}
