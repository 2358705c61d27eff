package com.welrerio.wifi;

/**
 * The settings of a switch device; its screen is not in this repository, only the power-on
 * states its channels take (CommandBuilder.DeviceStates.parseElectrifyStates, ElectrifyPopup).
 */
public class ActivitySettingSwitch {
    public enum ElectrifyState {
        STATE_AlWAYS_ON, STATE_ALWAYS_OFF, STATE_KEEP
    }
}
