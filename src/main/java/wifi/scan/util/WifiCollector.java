package wifi.scan.util;

import com.welrerio.wifi.Model.WifiInfo;

import java.util.List;

/** Builds the router list: one entry per named network, the strongest signal of each. */
public class WifiCollector {
    public void collect(WifiInfo wifiInfo, List<WifiInfo> list) {
        if (wifiInfo.getSsid().isEmpty()) return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSsid().equals(wifiInfo.getSsid())) {
                if (list.get(i).getScanResult().level < wifiInfo.getScanResult().level) list.set(i, wifiInfo);
                return;
            }
        }
        list.add(wifiInfo);
    }
}
