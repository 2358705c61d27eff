/*
 * Keeps the activity and item list given at construction. Each createAdapter call builds a new
 * CeilingLightAdapter and passes it that activity and the same list object.
 */
package ble.inject;

import com.welrerio.wifi.activity.CeilingLight.CeilingLightActivity;
import com.welrerio.wifi.activity.CeilingLight.CeilingLightAdapter;

import java.util.ArrayList;

public class CeilingLightModule {
    private final ArrayList<String> items;
    private final CeilingLightActivity activity;

    public CeilingLightModule(ArrayList<String> items, CeilingLightActivity activity) {
        this.items = items;
        this.activity = activity;
    }


    public CeilingLightAdapter createAdapter() {
        return new CeilingLightAdapter(activity, items);
    }


}
