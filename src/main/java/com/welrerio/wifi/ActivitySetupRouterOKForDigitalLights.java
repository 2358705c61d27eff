/*
 * Completion screen for the digital light device, where the user names it, chooses a temperature
 * unit and sets its location. onCreate reads the device from the intent, binds the views and then
 * asks ConnectionManager to connect by the device's MAC address; applyTemperatureUnit later sends
 * its command through that same manager. The device's current name is stored locally as soon as
 * the views are built, and FinishClickListener receives that name together with this activity. The
 * location row opens ActivityFindLocation with request 13. Its result shows the place name and
 * saves the coordinates through SaveLocationTask behind a loading indicator.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;

public class ActivitySetupRouterOKForDigitalLights extends ActivityBase {
   EditText nameEdit;
   BaseDeviceInfo deviceInfo;
   private RadioButton celsiusRadio;
   private RadioButton fahrenheitRadio;
   private TextView locationText;
   private String fromSsid;

   /**
    * Shows the loading indicator first, then hands this activity and the coordinates to
    * SaveLocationTask.
    */
   private void saveLocation(double latitude, double longitude) {
      showLoading(getString(R.string.txt_Loading));
      new SaveLocationTask(this, latitude, longitude).execute();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return true;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
      // Back is consumed with no action, as on the other completion screen.
      if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
         return true;
      }
      return super.onKeyDown(keyCode, keyEvent);
   }

   final void goToMain() {
      Intent intent = new Intent(this.context, ActivityMain.class);
      intent.setAction("ACTION_WIFI_CHANGE");
      startActivity(intent);
      finish();
   }

   private void initViews() {
      TextView textView = (TextView) findViewById(R.id.a_setting_digital_lights_tvLoadLocation);
      locationText = (TextView) findViewById(R.id.a_setting_digital_lights_tvCurrentLocation);
      celsiusRadio = (RadioButton) findViewById(R.id.a_setup_ok_radioButtonCelsius);
      fahrenheitRadio = (RadioButton) findViewById(R.id.a_setup_ok_radioButtonFahrenheit);
      Button button = (Button) findViewById(R.id.a_setup_ok_btnFinish);
      nameEdit = (EditText) findViewById(R.id.a_setup_ok_etName);
      nameEdit.setText(deviceInfo.getName());
      // name is read once here, before any edit; FinishClickListener gets this original value, not
      // the field's later text.
      String name = deviceInfo.getName();
      // The current name is saved with the Boolean.TRUE flag right away, before the user presses
      // Finish.
      com.welrerio.wifi.storage.DeviceNameStore.saveName(deviceInfo, name, context, Boolean.TRUE);
      button.setOnClickListener(new FinishClickListener(this, name));
      textView.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            startActivityForResult(new Intent(context, ActivityFindLocation.class), 13);
         }
      });
   }

   final void applyTemperatureUnit() {
      // Other device types are ignored. A checked Fahrenheit button maps to unit 1, and anything
      // else, whether Celsius or neither checked, maps to 0; the model and the device get the same
      // value.
      if (deviceInfo instanceof Digital_Light_0xd1) {
         Digital_Light_0xd1 digitalLight = (Digital_Light_0xd1) deviceInfo;
         if (fahrenheitRadio.isChecked()) {
            digitalLight.setTemperatureUnit(1);
            ConnectionManager.getInstance().sendCommand(deviceInfo, app.timer.CommandBuilder.buildTemperatureUnitCommand(1));
         } else {
            digitalLight.setTemperatureUnit(0);
            ConnectionManager.getInstance().sendCommand(deviceInfo, app.timer.CommandBuilder.buildTemperatureUnitCommand(0));
         }
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Missing coordinates default to 0.0 and a missing place name shows the
      // "unknown" text, but the location is saved either way.
      if (requestCode == 13 && resultCode == RESULT_OK && data != null) {
         // Reached only for request 13 with RESULT_OK and non-null data; a cancelled picker leaves
         // the shown and saved location unchanged.
         double latitude = data.getDoubleExtra("Latitude", 0.0d);
         double longitude = data.getDoubleExtra("Longitude", 0.0d);
         String nearbyName = data.getStringExtra("NearbyName");
         if (nearbyName != null) {
            locationText.setText(nearbyName);
         } else {
            locationText.setText(getString(R.string.str_unknown));
         }
         saveLocation(latitude, longitude);
      }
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
      setContentView(R.layout.activity_setup_router_ok_digital);
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      toolbar.setTitle(R.string.actionBar_title_setup_ok);
      setupToolbar(toolbar);
      fromSsid = getIntent().getStringExtra("FromSSID");
      deviceInfo = (BaseDeviceInfo) getIntent().getSerializableExtra("BaseDeviceInfo");
      initViews();
      // The connection is opened only after the views are set up, keyed by the device's MAC
      // address.
      ConnectionManager.getInstance().connect(deviceInfo.getMacAddress());
   }
}
