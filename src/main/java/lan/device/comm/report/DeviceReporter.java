package lan.device.comm.report;

import app.cloud.CloudApi;

/** Sends what a device reported about itself to the cloud's error reports. */
public final class DeviceReporter {
    private DeviceReporter() {
    }

    public static void report(String host, String deviceData) {
        CloudApi.reportError(host, deviceData);
    }
}
