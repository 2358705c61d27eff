package com.welrerio.wifi.flutter.utils;

import android.content.Context;
import android.content.Intent;

import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;

/** Intents for the Flutter host screen (ActivityMain) to open one of its pages. */
public final class FlutterUtil {
    public static final String EXTRA_ROUTE = "route";
    public static final String ROUTE_REMOTE_OTA = "page_remote_ota";

    private FlutterUtil() {
    }

    /** The Flutter page that upgrades a device through the cloud, from current to updated. */
    public static Intent createRemoteOtaIntent(Context context, ModuleDetailInfo current, ModuleDetailInfo updated,
                                               String content) {
        Intent intent = new Intent(context, ActivityMain.class);
        intent.putExtra(EXTRA_ROUTE, ROUTE_REMOTE_OTA);
        intent.putExtra("currentModuleInfo", current);
        intent.putExtra("updatedModuleInfo", updated);
        intent.putExtra("updateContent", content);
        return intent;
    }
}
