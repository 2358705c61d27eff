/*
 * Shows a firmware upgrade offered for one device and starts it when the button is tapped.
 * onCreate fills in the version and the notes from the intent and wires the button to upgrade.
 * upgrade resolves the module through moduleDetail, asks the cloud for a check code, and on
 * success confirms the upgrade by the code's uniID. A request error enables the button again and
 * shows the failure text.
 */
package com.welrerio.wifi.activity.OTA;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.SOOTACheckCode;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.cloud.CloudApi;
import callback.RequestErrorCallback;
import io.reactivex.Observable;

/**
 * The firmware upgrade of one device: shows the new version and its notes (extras newVerName,
 * updateContent); Upgrade has the cloud upgrade the module (ModuleDetailInfo, else the device of
 * macAddress) with a check code, confirms it and shows the result.
 */
public class DeviceOtaActivity extends ActivityBase {
    private TextView resultText;
    private Button upgradeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ota);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.tv_new_version)).setText(getIntent().getStringExtra("newVerName"));
        ((TextView) findViewById(R.id.tv_update_content)).setText(getIntent().getStringExtra("updateContent"));
        resultText = findViewById(R.id.tv_ota_result);
        upgradeButton = findViewById(R.id.btn_upgrade);
        upgradeButton.setOnClickListener(v -> upgrade());
    }

    /**
     * Prefers the serialized ModuleDetailInfo extra. Only when that extra is absent does it look
     * the device up by the macAddress extra in the current connection manager and ask for the
     * module detail of that device's own module name. Returns null when neither source gives one,
     * or when there is no current connection manager.
     */
    private ModuleDetailInfo moduleDetail() {
        ModuleDetailInfo info = (ModuleDetailInfo) getIntent().getSerializableExtra("ModuleDetailInfo");
        if (info == null && ConnectionManager.getCurrent() != null) {
            BaseDeviceInfo device = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(getIntent().getStringExtra("macAddress"));
            if (device != null) {
                info = device.getModuleDetailInfo(device.getModuleName());
            }
        }
        return info;
    }

    private void upgrade() {
        ModuleDetailInfo info = moduleDetail();
        Observable<SOOTACheckCode> checkCode = info == null ? null : CloudApi.genCheckCode(info);
        // A missing module, or a null check code, ends here with the failure text; the button and
        // the loading state are left untouched.
        if (checkCode == null) {
            resultText.setText(R.string.ota_failed);
            return;
        }
        // Disabled before the request so a second tap cannot start a second upgrade. Only the
        // error path enables it again, so after a success it stays disabled.
        upgradeButton.setEnabled(false);
        showLoading(getString(R.string.ota_upgrading));
        checkCode.subscribe(code -> {
            // The started message is shown right after confirmUpgrade is called and names the
            // version from the newVerName extra.
            CloudApi.confirmUpgrade(code.uniID);
            hideLoading();
            resultText.setText(getString(R.string.ota_started, getIntent().getStringExtra("newVerName")));
        }, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                upgradeButton.setEnabled(true);
                resultText.setText(R.string.ota_failed);
                handleRequestError(e);
            }
        });
    }
}
