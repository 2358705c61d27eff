/*
 * Final naming step for devices that are not digital lights, after they have joined the router.
 * The name field starts with the device's current name. Finish sends the chosen name to the cloud,
 * or the current name if the field is empty, and only on success stores it locally and opens the
 * main screen. Failures go to RenameErrorConsumer. The back key is swallowed.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import app.cloud.CloudApi;

public class ActivitySetupRouterOK extends ActivityBase {
   private String fromSsid;
   BaseDeviceInfo deviceInfo;

   private EditText nameEdit;

   /**
    * Opens the main screen with action ACTION_WIFI_CHANGE and closes this one.
    */
   final void goToMain() {
      Intent intent = new Intent(this.context, ActivityMain.class);
      intent.setAction("ACTION_WIFI_CHANGE");
      startActivity(intent);
      finish();
   }

   private void initViews() {
      Button button = (Button) findViewById(R.id.a_setup_ok_btnFinish);
      nameEdit = (EditText) findViewById(R.id.a_setup_ok_etName);
      nameEdit.setText(deviceInfo.getName());
      button.setOnClickListener((View view) -> {
         String name = ActivitySetupRouterOK.this.nameEdit.getText().toString();
         // TextUtils.isEmpty only catches null or zero length, so a name made of spaces is sent as
         // typed.
         if (TextUtils.isEmpty(name)) {
            name = ActivitySetupRouterOK.this.deviceInfo.getName();
         }
         SODeviceNameInfo nameInfo = new SODeviceNameInfo();
         nameInfo.macAddress = ActivitySetupRouterOK.this.deviceInfo.getMacAddress();
         nameInfo.deviceName = name;
         // The local store and navigation run only after the cloud update succeeds; the stored
         // name is nameInfo.deviceName, which is the fallback name when the field was empty.
         CloudApi.updateDeviceName(nameInfo).subscribe(result -> {
            com.welrerio.wifi.storage.DeviceNameStore.saveName(deviceInfo, nameInfo.deviceName, ActivitySetupRouterOK.this.context, null);
            ActivitySetupRouterOK.this.goToMain();
         }, new RenameErrorConsumer(ActivitySetupRouterOK.this));
      });
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return true;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
      if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
         // Back is consumed with no action; only Finish or the toolbar home arrow leave this
         // screen.
         return true;
      }
      return super.onKeyDown(keyCode, keyEvent);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      if (menuItem.getItemId() == android.R.id.home) {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(menuItem);
   }

   @Override
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_setup_router_ok);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      toolbar.setTitle(R.string.actionBar_title_setup_ok);
      setupToolbar(toolbar);
      this.fromSsid = getIntent().getStringExtra("FromSSID");
      this.deviceInfo = (BaseDeviceInfo) getIntent().getSerializableExtra("BaseDeviceInfo");
      initViews();
   }
}
