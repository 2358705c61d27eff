/*
 * Holds what a set-up learned, for an error report. toString flattens it into one line, writing -
 * for a missing module and the text null for any other field that is not set.
 */
package com.welrerio.wifi.bug;

import java.io.Serializable;

import welrerio.wifi.library.model.Module;

/** What the set-up learned along the way, sent with its error reports. */
public class ConnectRemoteErrorBean implements Serializable {
    public Module module;
    public String ipAddress;
    public String errorLog;
    public String capabilities;
    public String deviceResponse;

    @Override
    public String toString() {
        return "module " + (module == null ? "-" : module.getMacAddress() + " " + module.getType()) + ", ip " + ipAddress
                + ", router " + capabilities + ", device " + deviceResponse + ", log " + errorLog;
    }
}
