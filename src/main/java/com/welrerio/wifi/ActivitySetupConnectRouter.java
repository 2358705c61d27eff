/*
 * Receives the identified device from the previous screen, lists nearby routers, gets the router
 * password and sends the router details to the device while the phone is still on the device's
 * access point. onCreate reads the extras, then initViews, then the location permission flow,
 * which ends in scanWifi. A tap passes a 5 GHz check, then connectToWifi picks the password prompt
 * by auth mode, and connectToRouter starts RouterConfigTask. openRouterCheck forwards the same
 * extras plus the chosen router to ActivitySetupRouterCheck.
 */
package com.welrerio.wifi;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Common.RouterPasswordStore;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.adapter.RouterListAdapter;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;

import wifi.scan.util.WifiSsidReader;
import wifi.scan.util.WifiCollector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivitySetupConnectRouter extends ActivityBase {
	private ArrayList<WifiInfo> wifiList = new ArrayList<WifiInfo>();
	private RouterListAdapter routerAdapter ;
	BaseDeviceInfo deviceInfo;
	private String fromSsid;
	private String macId;
	ConnectRemoteErrorBean connectionError;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * OPEN networks without WEP connect with an empty password. OPEN with WEP prompts, prefilled
	 * from RouterPasswordStore, and accepts empty input. RSNPSK shows a warning and prompts only
	 * if the user continues. Any other mode prompts. Those last two require non-empty input, and
	 * the input is trimmed before sending.
	 */
	private void connectToWifi(WifiInfo _wifiInfo) {
		if ("OPEN".equals(_wifiInfo.getAuthMode())) {
			if (!("WEP".equals(_wifiInfo.getEncryption()))) {
				connectToRouter(deviceInfo.getAddress(), _wifiInfo.getSsid(), _wifiInfo.getAuthMode(), _wifiInfo.getEncryption(), "", _wifiInfo);
			} else {
				String storedPassword = RouterPasswordStore.getInstance().getPassword(_wifiInfo.getSsid(), "");
				showInput(_wifiInfo.getSsid(), getString(R.string.setup_input_password), storedPassword, input ->
						connectToRouter(deviceInfo.getAddress(), _wifiInfo.getSsid(), _wifiInfo.getAuthMode(), _wifiInfo.getEncryption(), input.trim(), _wifiInfo));
			}
		} else if ("RSNPSK".equals(_wifiInfo.getAuthMode())) {
			showTip("", getString(R.string.rsn_psk_notSupport));
			showChoice("", getString(R.string.rsn_psk_notSupport), getString(R.string.str_continue), getString(R.string.str_cancel), confirmed -> {
				if (confirmed) {
					String storedPassword = RouterPasswordStore.getInstance().getPassword(_wifiInfo.getSsid(), "");
					showInput(_wifiInfo.getSsid(), getString(R.string.setup_input_password), storedPassword, input -> {
						if (TextUtils.isEmpty(input)) {
							showToast(getString(R.string.setup_input_password));
						} else {
							connectToRouter(deviceInfo.getAddress(), _wifiInfo.getSsid(), _wifiInfo.getAuthMode(), _wifiInfo.getEncryption(), input.trim(), _wifiInfo);
						}
					});
				}
			});
		} else {
			String storedPassword = RouterPasswordStore.getInstance().getPassword(_wifiInfo.getSsid(), "");
			showInput(_wifiInfo.getSsid(), getString(R.string.setup_input_password), storedPassword, input -> {
				if (TextUtils.isEmpty(input)) { showToast(getString(R.string.setup_input_password)); }
				else { connectToRouter(deviceInfo.getAddress(), _wifiInfo.getSsid(), _wifiInfo.getAuthMode(), _wifiInfo.getEncryption(), input.trim(), _wifiInfo); }
			});
		}
	}

	/**
	 * Forwards deviceInfo, fromSsid, macId and connectionError as received in onCreate, together
	 * with the router name, password and auth type chosen here.
	 */
	void openRouterCheck(String ssidName, String ssidPwd, int ssidAuthType) {
		Intent intent = new Intent(context, ActivitySetupRouterCheck.class);
		intent.putExtra("BaseDeviceInfo", deviceInfo);
		intent.putExtra("FromSSID", fromSsid);
		intent.putExtra("ToSSID", ssidName);
		intent.putExtra("ToRouterPassword", ssidPwd);
		intent.putExtra("ToRouterAuthModeType", ssidAuthType);
		intent.putExtra("MAC_ID", macId);
		intent.putExtra("ConnectionError", connectionError);
		startActivity(intent);
	}
	@TargetApi(Build.VERSION_CODES.M)
	private void requestLocationPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permissions, 10);
				return;
			}
		}
		checkLocationAndScan();
	}
	/**
	 * Uses the same three prefixes as scanWifi's filter. For example, a current SSID of
	 * "FluxNet_A1" counts as a device network.
	 */
	private boolean isDeviceNetwork() {
		String currentSSID = new WifiSsidReader(this).getCurrentSsid();
		return currentSSID.startsWith("LEDnet")
				|| currentSSID.startsWith("Armacost")
				|| currentSSID.startsWith("FluxNet");
	}

	/**
	 * If location is off, confirming only opens location settings with code 12, while declining
	 * scans at once.
	 */
	private void checkLocationAndScan() {
		if (isLocationEnabled()) {
			scanWifi();
		} else {
			showConfirmDialog("", getString(R.string.open_location), confirmed -> {
				if (confirmed) { startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12); }
				else { scanWifi(); }
			});
		}
	}

	/**
	 * Below API 23 location is treated as enabled. Above it, either the network or the GPS
	 * provider is enough.
	 */
	private boolean isLocationEnabled() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { return true; }
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		return (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	/**
	 * Routers are collected apart from wifiList and copied in only after wifiList has been
	 * cleared, so the adapter's list is refilled in place.
	 */
	private void scanWifi() {
		WifiSsidReader wifiSsidReader = new WifiSsidReader(context);
		wifiSsidReader.startScan();
		List<WifiInfo> routers = new ArrayList<WifiInfo>();
		wifiList.clear();
		// Non-device networks are collected into routers first, then copied into wifiList in one
		// step, since the adapter holds that list.
		WifiCollector collector = new WifiCollector();
		Iterator<WifiInfo> iterator = WifiInfo.fromScanResults(wifiSsidReader.getScanResults()).iterator();
		// Device access points are left out of the router list
		while(iterator.hasNext()){
			WifiInfo wifiInfo = iterator.next();
			// Skips any SSID starting with one of the three device prefixes; all other SSIDs go to
			// the collector.
			if ((!wifiInfo.getSsid().startsWith("LEDnet")) &&
					(!wifiInfo.getSsid().startsWith("FluxNet")) &&
					(!wifiInfo.getSsid().startsWith("Armacost"))) { collector.collect(wifiInfo, routers);}
		}
		wifiList.addAll(routers);
		routerAdapter.notifyDataSetChanged();
	}

	/**
	 * Must run before the permission flow, because scanWifi uses routerAdapter.
	 */
	private void initViews() {
		ListView listView = (ListView) this.findViewById(R.id.a_setup_connect_listView);
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.a_setup_connect_router_SwipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.colorAccent);
		routerAdapter = new RouterListAdapter(this, wifiList);
		listView.setAdapter(routerAdapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			WifiInfo wifiInfo = wifiList.get(position);
			// If the device supports 5 GHz, every network connects directly. Otherwise a 5 GHz
			// network needs a confirmation first, and other networks connect directly.
			if (deviceInfo.supports5GHz()) {
				connectToWifi(wifiInfo);
			} else if (WifiSsidReader.is5GHz(wifiInfo.getScanResult().frequency)) {
				showConfirmDialog("", getString(R.string.is_5ghz_network), confirmed -> {
					if (confirmed) { connectToWifi(wifiInfo); }
				});
			} else { connectToWifi(wifiInfo); }
		});
		refreshLayout.setOnRefreshListener(() -> {
			refreshLayout.setRefreshing(false);
			scanWifi();
		});
	}

	/**
	 * Checks again that the phone is still on a device access point, since the user may have left
	 * it while choosing. If not, it offers Wi-Fi settings (code 13) or finishes the screen.
	 */
	public void connectToRouter(final String deviceAddress, final String ssid,String authMode,String encryption,String password,WifiInfo _wifiInfo) {
		if(!isDeviceNetwork())
		{
			showChoice("", getString(R.string.tips_not_device) + getString(R.string.no_scan_wifi_setting), getString(R.string.setup_router_check_btn_gotowifi_setting), getString(R.string.str_cancel), confirmed -> {
				if (confirmed) { startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 13); }
				else { finish(); }
			});
		}
		else {
			// The router's scan capabilities are added to connectionError before RouterConfigTask
			// starts.
			connectionError.capabilities = _wifiInfo.getScanResult().capabilities;
			showLoading(getString(R.string.txt_Loading));
			new RouterConfigTask(this,ssid,_wifiInfo,password,deviceAddress,ssid,authMode,encryption).execute(deviceAddress,ssid,authMode,encryption,password);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_connect_router);
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.actionBar_title_Setup);
		setupToolbar(toolbar);
		// The extras must be read before initViews and the first scan, because taps use deviceInfo
		// and connectToRouter writes to connectionError.
		Intent intent = getIntent();
		deviceInfo = (BaseDeviceInfo)intent.getSerializableExtra("BaseDeviceInfo");
		fromSsid = intent.getStringExtra("FromSSID");
		macId = intent.getStringExtra("MAC_ID");
		connectionError = (ConnectRemoteErrorBean)intent.getSerializableExtra("ConnectionError");
		initViews();
		requestLocationPermission();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_refresh_item:
				scanWifi();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 10 matches requestLocationPermission. After a denial, confirming opens app details
		// settings and finishes the screen, while declining scans anyway.
		if (requestCode == 10) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkLocationAndScan();
			} else {
				showConfirmDialog(getString(R.string.permission_apply), getString(R.string.permission_location), confirmed -> {
					if (confirmed) {
						Uri packageURI = Uri.parse("package:" + App.getInstance().getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
						startActivity(intent);
						finish();
					} else { checkLocationAndScan(); }
				});
			}
		}
	}
}
