/*
 * Shows the light-control layout with a candle note and an adjust button that opens
 * CandleSelectorPopup. The popup is seeded with a candle type taken from the first device of the
 * host activity's group, and on confirm its settings become a candle command sent through that
 * host.
 */
package com.welrerio.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;

import app.timer.CommandBuilder;
import app.ui.CandleSelectorPopup;
import devicetypes.BulbDeviceType;
import devicetypes.DimmingDeviceType;

/**
 * The candle effect, set in CandleSelectorPopup: a dimmer flickers its one channel, a bulb its
 * colour temperature, other devices a colour.
 */
public class FragmentCandleMode extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_control, container, false);
        ((TextView) view.findViewById(R.id.tv_control_note)).setText(R.string.control_note_candle);
        // A new popup is built on each tap and shown anchored at the tapped button.
        view.findViewById(R.id.btn_control_adjust).setOnClickListener(v -> new CandleSelectorPopup(requireContext(), candleType()) {
            @Override
            public void onConfirm(int candleType, int amplitude, int brightness, int speed, boolean rgbMode, int cct) {
                ActivityCMDBase host = getControlActivity();
                // The fragment may have lost its control activity by the time the user confirms;
                // then the choice is dropped and nothing is sent.
                if (host != null) {
                    host.sendCommand(CommandBuilder.buildCandleCommand(candleType, amplitude, brightness, speed, rgbMode, cct), false);
                }
            }
        }.show(v));
        return view;
    }

    private CandleSupportedType candleType() {
        ActivityCMDBase host = getControlActivity();
        // Only the first group device decides. An empty group or a missing host gives null, which
        // matches neither interface and so falls through to RGB.
        BaseDeviceInfo device = host == null || host.getGroupDevices().isEmpty() ? null : host.getGroupDevices().get(0);
        // The dimmer check comes first, so a device implementing both interfaces is treated as a
        // dimmer.
        if (device instanceof DimmingDeviceType) {
            return CandleSupportedType.CANDLE_SUPPORTED_TYPE_DIM;
        }
        return device instanceof BulbDeviceType ? CandleSupportedType.CANDLE_SUPPORTED_TYPE_CCT
                : CandleSupportedType.CANDLE_SUPPORTED_TYPE_RGB;
    }
}
