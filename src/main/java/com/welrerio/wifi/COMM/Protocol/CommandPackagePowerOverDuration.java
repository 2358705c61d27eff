package com.welrerio.wifi.COMM.Protocol;

/** Switching power over a duration (faded or delayed); its message is CommandBuilder's. */
public class CommandPackagePowerOverDuration extends CommandPackageBase {
    /** What is switched. */
    public enum PowerType {
        PowerType_PowerSwitch
    }
}
