/*
 * One shared instance does the work. Each bind call looks up a Wi-Fi network anew and binds the
 * socket to it. When no Wi-Fi network is found, the socket stays unbound; when binding fails, the
 * error is only logged.
 */
package fi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.welrerio.wifi.Common.App;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;

import utils.AppLog;

/**
 * Binds the app's device sockets to the Wi-Fi network, so that they reach the LAN even when the
 * system routes other traffic over mobile data (a Wi-Fi without internet access).
 */
public class WifiSocketBinder {
    private static final WifiSocketBinder INSTANCE = new WifiSocketBinder();

    public static WifiSocketBinder getInstance() {
        return INSTANCE;
    }

    public void bind(Socket socket) {
        Network wifi = findWifiNetwork();
        try {
            // bindSocket throws IOException when it cannot bind, and that case is only logged
            // here.
            if (wifi != null) wifi.bindSocket(socket);
        } catch (IOException e) {
            AppLog.log("bindSocket: " + e);
        }
    }

    public void bind(DatagramSocket socket) {
        Network wifi = findWifiNetwork();
        try {
            if (wifi != null) wifi.bindSocket(socket);
        } catch (IOException e) {
            AppLog.log("bindSocket: " + e);
        }
    }

    private Network findWifiNetwork() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first network with the Wi-Fi transport, in the order the manager lists them, is
        // chosen.
        for (Network network : manager.getAllNetworks()) {
            // Capabilities can be null for a network that went away after the list was taken.
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network;
            }
        }
        return null;
    }
}
