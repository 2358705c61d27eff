/*
 * Lets the user pick a device's own access point from a filtered Wi-Fi scan, joins it, then asks
 * the device what it is and hands the result to ActivitySetupConnectRouter. onCreate starts the
 * location permission flow, which ends in scanDevices filling wifiList. A tap goes to
 * connectToWifi, and MyConnectCallBack.onSuccess calls loadModuleList. That either stops on an
 * unknown module or goes through loadSecurityIdAndConnect, which stores macId, into
 * loadModuleInfo, which starts the next screen. connectionError is filled in along the way, sent
 * to ErrorReporter on each failure and forwarded as an extra.
 */
package com.welrerio.wifi;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.command.DeviceCommand;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Common.NetworkHelper;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceFactory;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.adapter.WifiListAdapter;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;
import com.welrerio.wifi.bug.ErrorReporter;
import com.welrerio.wifi.bug.ScanWifiException;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.ObservableHelper;
import remote.api.core.result.ResponseResult;
import remote.api.core.service.ModuleService;
import wifi.scan.util.WifiSsidReader;
import welrerio.wifi.library.net.WifiConnectUtils;

public class ActivitySetupAdd extends ActivityBase {
	private ProgressBar progressBar;
	private TextView contentText ;
	private TextView helperText ;
	private TextView wifiSettingButton ;
	private LinearLayout noScanLayout ;

	/**
	 * Kept so that lambdas and anonymous callbacks can pass this activity to CrashReport and
	 * ErrorReporter.
	 */
	private ActivitySetupAdd activity = this;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Shared with WifiListAdapter. scanDevices refills it in place and then calls
	 * notifyDataSetChanged, and item taps index into it by position, so its order must match what
	 * the list shows.
	 */
	private ArrayList<WifiInfo> wifiList = new ArrayList<WifiInfo>();
	private WifiListAdapter wifiAdapter;
	/**
	 * Gets the module and its IP once loadModuleList succeeds, so every later failure report
	 * carries them; it is also forwarded to the router screen.
	 */
	ConnectRemoteErrorBean connectionError = new ConnectRemoteErrorBean();
	/**
	 * 0 means no device has been identified yet. loadModuleList resets it, loadModuleInfo sets it,
	 * and the helper link appends it only when it is nonzero.
	 */
	private int deviceType = 0 ;
	/**
	 * Counts every scanDevices call since creation, including refreshes. The "no scan" layout
	 * appears once it reaches 3 with an empty list.
	 */
	private int scanCount = 0 ;
	/**
	 * All results of the last scan before prefix filtering, so the settings button can tell
	 * "nothing at all" from "no device found".
	 */
	private List< WifiInfo > scannedWifis = new ArrayList< WifiInfo >();
	int pendingCount = 0;
	/**
	 * Stays empty unless loadSecurityIdAndConnect succeeds, so modules that need no security id
	 * send an empty MAC_ID extra.
	 */
	private String macId = "";

	/**
	 * A new WifiConnectUtils and callback pair is made per tap. Networks whose encryption is
	 * "NONE" (any case) connect at once with an empty password. Others prompt first, and
	 * MyInputCallBack stores the typed password in the callback so onFail retries can reuse it.
	 */
	private void connectToWifi(WifiInfo wifiInfo) {
		final WifiConnectUtils wifiConnectUtils = new WifiConnectUtils(this);
		final MyConnectCallBack connectCallBack = new MyConnectCallBack(wifiInfo, wifiConnectUtils);
		wifiConnectUtils.setConnectCallback(connectCallBack);
		if (wifiInfo.getEncryption().equalsIgnoreCase("NONE")){
			showLoading(getString(R.string.setup_connecting) + wifiInfo.getSsid());
			wifiConnectUtils.connect(wifiInfo.getScanResult(), "");
		} else { showInput(wifiInfo.getSsid(), getString(R.string.setup_input_password), "", new MyInputCallBack(wifiInfo, wifiConnectUtils, connectCallBack)); }
	}

	/**
	 * Must run before any scan, since scanDevices uses wifiAdapter, contentText and noScanLayout.
	 * onCreate calls it before requestLocationPermission for that reason.
	 */
	private void initViews() {
		noScanLayout = (LinearLayout)findViewById(R.id.ll_no_scan);
		wifiSettingButton = (TextView)findViewById(R.id.btn_wifi_setting);
		contentText = (TextView) this.findViewById(R.id.a_setup_add_tvContent2);
		helperText = (TextView) this.findViewById(R.id.a_setup_add_tvHelper);
		ListView listView = (ListView) this.findViewById(R.id.a_setup_add_listView);
		progressBar = (ProgressBar) this.findViewById(R.id.a_setup_add_progressBar);
		progressBar.setVisibility(View.INVISIBLE);
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.a_setup_add_SwipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.colorAccent);
		TextView needPermissionTextView = (TextView) this.findViewById(R.id.a_setup_add_tvNeedPermission);
		needPermissionTextView.setOnClickListener(view -> showMessage("", getString(R.string.why_need_location_message), true));
		listView.setOnItemClickListener((adapterView, view, i, l) -> connectToWifi(wifiList.get(i)));
		wifiAdapter = new WifiListAdapter(this, wifiList);
		listView.setAdapter(wifiAdapter);
		// The spinner is cleared at once and is not tied to the rescan.
		refreshLayout.setOnRefreshListener(() -> {
			refreshLayout.setRefreshing(false);
			scanDevices();
		});
		// For example, after a device reports type 5 the link gets "&deviceType=5". Before any
		// device is identified, the base link is opened.
		helperText.setOnClickListener(view -> {
			String helperUrl = "http://faq.example:8089/wifi/faqReset?webType=Android&appFrom=YOUR_APP_ID";
			if (deviceType != 0) {
				helperUrl += "&deviceType=" + deviceType;
			}
			openUrl(helperUrl);
		});
		// The permission hint is only meaningful on API 23+, the same level at which
		// requestLocationPermission and needsLocationPermission check the runtime permission.
		if (Build.VERSION.SDK_INT >= 23) { needPermissionTextView.setVisibility(View.VISIBLE); }
		else { needPermissionTextView.setVisibility(View.GONE); }
		// When the last scan returned nothing at all, a caught exception is posted to crash
		// reporting first. Then, after confirmation, system Wi-Fi settings open with request code
		// 13, which onActivityResult handles.
		wifiSettingButton.setOnClickListener(view -> {
			if(scannedWifis.size()<= 0)
				CrashReport.postCatchedException(new ScanWifiException(9527,"\u4e0d\u80fd\u626b\u63cf\u8bbe\u5907"));
			showConfirmDialog("", getString(R.string.no_scan_wifi_setting), confirmed -> startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 13));
		});
	}
	/**
	 * Queries the device state at the module IP with 2500 as the timeout argument. On code 0 it
	 * builds a device record and opens the router screen. Otherwise it reports the failure and
	 * offers retry with the same module or cancel, which rescans.
	 */
	private void loadModuleInfo(final welrerio.wifi.library.model.Module module, final String fromSta) {
		ObservableHelper.wrap(Observable.create((ObservableOnSubscribe<Object>) emitter -> emitter.onNext(DeviceCommand.queryDeviceState(module.getIpAddress(), 2500)))).subscribe((Consumer<Object>) res -> {
					ResponseResult responseResult = (ResponseResult) res;
					// Hidden for both outcomes; this closes the loading dialog opened in
					// loadModuleList and kept up through the earlier steps.
					activity.hideLoading();
					if (responseResult.getCode() == 0) {
						// ConnectionManager may have no instance, so knownDevice can be null here.
						// DeviceFactory then builds from the reported type alone.
						BaseDeviceInfo knownDevice = ConnectionManager.getInstance() == null ? null : ConnectionManager.getInstance().findDeviceInfoByMacAddress(module.getMacAddress());
						DeviceState deviceState = ((DeviceState) responseResult.getData());
						BaseDeviceInfo deviceInfo = DeviceFactory.createDevice(deviceState.getDeviceType(), knownDevice);

						deviceInfo.setIpAddress(module.getIpAddress());
						deviceInfo.setMacAddress(module.getMacAddress());
						deviceInfo.setVersionName(deviceState.getVersionName());
						deviceInfo.setModuleCode(module.getType());
						deviceInfo.setDeviceState(deviceState);

						// Stored so that the helper link opened later carries this type.
						deviceType = deviceInfo.getDeviceType();
						Intent intent = new Intent(activity, ActivitySetupConnectRouter.class);
						intent.putExtra("BaseDeviceInfo", deviceInfo);
						// The "FromSSID" extra carries the SSID of the device access point.
						intent.putExtra("FromSSID", fromSta);
						intent.putExtra("MAC_ID", macId);
						intent.putExtra("ConnectionError", connectionError);
						startActivity(intent);
					} else {
						// Reporting runs on its own thread, so the choice dialog below does not
						// wait for it.
						new Thread(() -> {
							CrashReport.setUserSceneTag(activity, 103791);
							ErrorReporter.report(activity, connectionError);
						}).start();
						// An active VPN only changes the message; the retry and cancel actions are
						// the same as in the general case.
						if (NetworkHelper.isVpnActive()) {
							showChoice("", getString(R.string.setup_load_info_fail_VPN), getString(R.string.remote_ReTry), getString(R.string.str_cancel), new ConfirmCallback() {
								public void onFinish(boolean confirmed) {
									if (confirmed) {
										ActivitySetupAdd.this.loadModuleInfo(module, fromSta);
									} else {
										ActivitySetupAdd.this.scanDevices();
									}
								}
							});
							// Keeps the general failure dialog from also opening.
							return;
						}
						showChoice("", getString(R.string.setup_load_info_fail), getString(R.string.remote_ReTry), getString(R.string.str_cancel), new ConfirmCallback() {
							public void onFinish(boolean confirmed) {
								if (confirmed) {
									ActivitySetupAdd.this.loadModuleInfo(module, fromSta);
								} else {
									ActivitySetupAdd.this.scanDevices();
								}
							}
						});
					}
				});
	}

	/**
	 * Fetches the security id for the module IP in ipAddress and keeps it in macId before loading module
	 * info. On failure, retry repeats this request and the other button opens the help screen.
	 */
	private void loadSecurityIdAndConnect(final welrerio.wifi.library.model.Module module, String ipAddress, final String fromSta) {
		ObservableHelper.wrap(Observable.create((ObservableOnSubscribe<Object>) emitter -> {
					emitter.onNext(ModuleService.getSecurityId(ipAddress));
				})).subscribe((Consumer<Object>) response -> {
					ResponseResult responseResult = (ResponseResult) response;
					if (responseResult.getCode() == 0) {
						// macId must be set before loadModuleInfo, which reads it into the MAC_ID
						// extra. The loading dialog stays up, and loadModuleInfo hides it.
						ActivitySetupAdd.this.macId = (String) responseResult.getData();
						ActivitySetupAdd.this.loadModuleInfo(module, fromSta);
					} else {
						new Thread(() -> {
							CrashReport.setUserSceneTag(activity, 103790);
							ErrorReporter.report(activity, connectionError);
						}).start();
						hideLoading();
						// Replaces the literal {SSID} placeholder with fromSta minus its double
						// quotes, so "\"LEDnet01\"" shows as LEDnet01. fromSta must be non-null
						// here.
						showChoiceWithHelp("", getString(R.string.setup_load_info_fail_SecurityID).replaceAll("[{]SSID[}]", fromSta.replaceAll("\"", "")), getString(R.string.remote_ReTry), getString(R.string.str_cancel), getString(R.string.setup_how_to_solve), new ConfirmCallback() {
							public void onFinish(boolean confirmed) {
								if (confirmed) {
									ActivitySetupAdd.this.loadSecurityIdAndConnect(module, ipAddress, fromSta);
								} else if (!confirmed) {
									ActivitySetupAdd.this.openHowToSolve();
								}
							}
						});
					}
				});
	}

	/**
	 * Entry point after the phone has joined a device access point. fromSta is the SSID joined; it
	 * is used in messages and passed on as FromSSID.
	 */
	final void loadModuleList(final String fromSta) { deviceType = 0;
		showLoading(getString(R.string.txt_Loading));
		ObservableHelper.wrap(Observable.create((ObservableOnSubscribe<Object>) emitter -> {
					emitter.onNext(ModuleService.getModuleInfo());
				})).subscribe((Consumer<Object>) response -> {
					ResponseResult responseResult = (ResponseResult) response;
					if (responseResult.getCode() == 0) {
						welrerio.wifi.library.model.Module apiModuleBean = ((welrerio.wifi.library.model.Module) responseResult.getData());
						// Recorded before branching so that reports from any later step include
						// the module and its IP.
						connectionError.module = apiModuleBean;
						connectionError.ipAddress = apiModuleBean.getIpAddress();
						// Unknown modules end the flow with a snackbar. Modules needing a security
						// id fetch it first, and all others go straight to loadModuleInfo.
						if (BaseDeviceInfo.isUnknownModule(apiModuleBean.getType())) {
							hideLoading();
							showSnackbar(refreshLayout, R.string.unknown_device_370);
						} else if (BaseDeviceInfo.needsSecurityId(apiModuleBean.getType())) {
							loadSecurityIdAndConnect(apiModuleBean, apiModuleBean.getIpAddress(), fromSta);
						} else {
							loadModuleInfo(apiModuleBean, fromSta);
						}
					} else {
						new Thread(() -> {
							CrashReport.setUserSceneTag(activity, 103790);
							ErrorReporter.report(activity, connectionError);
						}).start();
						hideLoading();
						// Here the confirm button only closes the dialog; just the cancel button
						// opens the help screen.
						showChoiceWithHelp("", getString(R.string.setup_load_info_fail_APDiscorver).replaceAll("[{]SSID[}]", fromSta.replaceAll("\"", "")), getString(R.string.str_OK), getString(R.string.str_cancel), getString(R.string.setup_how_to_solve), new ConfirmCallback() {
							public void onFinish(boolean confirmed) {
								if (!confirmed) {
									ActivitySetupAdd.this.openHowToSolve();
								}
							}
						});
					}
				});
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
	 * If location is off, the dialog runs scanDevices after either answer. Confirming also opens
	 * location settings with code 12, and returning from there rescans through onActivityResult.
	 */
	final void checkLocationAndScan() {
		if (isLocationEnabled()) {
			scanDevices();
		} else {
			showConfirmDialog("", getString(R.string.open_location), confirmed -> {
				if (confirmed) { startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 12); }
				scanDevices();
			});
		}
	}

	/**
	 * Below API 23 location is treated as enabled. Above it, either the network or the GPS
	 * provider is enough.
	 */
	private boolean isLocationEnabled() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { return true; }
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	/**
	 * True only on API 23+ when coarse location is missing or both providers are off. scanDevices
	 * uses it to choose the hint shown for an empty list.
	 */
	private boolean needsLocationPermission() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& (checkSelfPermission(
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| !isLocationEnabled());
	}

	/**
	 * Called from the initial flow, pull-to-refresh, the menu, permission results and
	 * onActivityResult, so it clears both lists before refilling them each time.
	 */
	final void scanDevices() {
		scanCount ++;
		WifiSsidReader wifiSsidReader = new WifiSsidReader(context);
		wifiSsidReader.startScan();
		scannedWifis.clear();
		scannedWifis.addAll(WifiInfo.fromScanResults(wifiSsidReader.getScanResults()));
		wifiList.clear();
		// Only the access points of devices waiting for setup are listed
		for (WifiInfo wifiInfo : scannedWifis) {
			// An SSID is kept only if it starts with one of three prefixes. For example,
			// "LEDnet0012AB" is listed and "HomeRouter" is skipped.
			if ((!wifiInfo.getSsid().startsWith("LEDnet")) &&
					(!wifiInfo.getSsid().startsWith("Armacost")) &&
					(!wifiInfo.getSsid().startsWith("FluxNet"))) { continue; }
			wifiList.add(wifiInfo);
		}
		wifiAdapter.notifyDataSetChanged();
		if (wifiList.size() <= 0 && needsLocationPermission()) { contentText.setText(getString(R.string.setup_add_text3)); }
		// For example, empty results on the first, second and third scans show the layout on the
		// third. Nothing here hides it again.
		if (scanCount >= 3 && wifiList.size() <= 0) { noScanLayout.setVisibility(View.VISIBLE); }
	}

	final void openHowToSolve() { startActivity(new Intent(this, ActivityHowToSolveAdd.class)); }

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 13 comes from the Wi-Fi settings screen. If the phone is now on a device network,
		// the list is skipped and loadModuleList runs with the current SSID; otherwise nothing
		// happens. Any other code, such as 12 from location settings, rescans.
		if(requestCode == 13)
		{
			WifiSsidReader wifiSsidReader = new WifiSsidReader(context);
			if (NetworkHelper.isConnectedToDevice(wifiSsidReader)) { loadModuleList(wifiSsidReader.getCurrentSsid()); }
		}
		else
        scanDevices();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_add);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.actionBar_title_Setup);
		setupToolbar(toolbar);
		initViews();
		// Open device connections held by ConnectionManager are closed before setup begins, when
		// an instance exists.
		if (ConnectionManager.getInstance() != null) { ConnectionManager.getInstance().closeConnections(); }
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
				scanDevices();
				progressBar.setVisibility(View.VISIBLE);
				// The bar is shown for a fixed 2000 ms as feedback and does not track the scan.
				new Handler().postDelayed(() -> progressBar.setVisibility(View.INVISIBLE),
						2000);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 10 matches requestLocationPermission. If the user denies and then confirms, app
		// details settings open and this screen finishes. If they decline, the flow goes on
		// without the permission.
		if (requestCode == 10) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkLocationAndScan();
			} else {
				showConfirmDialog(getString(R.string.permission_apply), getString(R.string.permission_location), new ConfirmCallback() {
					public void onFinish(boolean confirmed) {
						if (confirmed) {
							Uri packageURI = Uri.parse("package:" + App.getInstance().getPackageName());
							startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));
							finish();
							return;
						}
						checkLocationAndScan();
					}
				});
			}
		}
	}

	/**
	 * Holds one tapped network, its WifiConnectUtils and the last password entered. The password
	 * stays empty for networks connected without a prompt.
	 */
	class MyConnectCallBack implements WifiConnectUtils.ConnectCallback {
		private WifiInfo wifiInfo;
		private WifiConnectUtils wifiConnectUtils;
		private String password = "";

		public MyConnectCallBack(WifiInfo wifiInfo, WifiConnectUtils wifiConnectUtils) {
			this.wifiInfo = wifiInfo;
			this.wifiConnectUtils = wifiConnectUtils;
		}

		/**
		 * Code 0 offers to reload the module list. Codes 4, 5 and 6 have their own messages and
		 * retry the same scan result with the password last entered. Any other code shows the
		 * password format message and retries through connectToWifi, which asks for the password
		 * again.
		 */
		public void onFail(int errorCode) {
			hideLoading();
			// errorCode 0 skips this block and is handled at the end of the method.
			if (errorCode != 0) {
				switch (errorCode) {
					case 4:
						ErrorReporter.reportScene(activity, 101494, 101496, 101503, connectionError.errorLog);
						showChoice("", getString(R.string.setup_update_network_fail), getString(R.string.remote_ReTry), getString(R.string.str_cancel), new ConfirmCallback() {
							public void onFinish(boolean confirmed) {
								if (confirmed) {
									MyConnectCallBack.this.wifiConnectUtils.connect(MyConnectCallBack.this.wifiInfo.getScanResult(), MyConnectCallBack.this.password);
								}
							}
						});
						return;
					case 5:
						ErrorReporter.reportScene(activity, 101491, 101496, 101503, connectionError.errorLog);
						showChoice("", getString(R.string.str_ConnectTimeOut), getString(R.string.remote_ReTry), getString(R.string.str_cancel), new ConfirmCallback() {
							public void onFinish(boolean confirmed) {
								if (confirmed) {
									MyConnectCallBack.this.wifiConnectUtils.connect(MyConnectCallBack.this.wifiInfo.getScanResult(), MyConnectCallBack.this.password);
								}
							}
						});
						return;
					case 6:
						ErrorReporter.reportScene(activity, 103790, 101496, 101503, connectionError.errorLog);
						showChoice("", getString(R.string.connect_fail_ap_discover_alert) + wifiInfo.getSsid(), getString(R.string.remote_ReTry), getString(R.string.str_cancel), new ConfirmCallback() {
							public void onFinish(boolean confirmed) {
								if (confirmed) {
									MyConnectCallBack.this.wifiConnectUtils.connect(MyConnectCallBack.this.wifiInfo.getScanResult(), MyConnectCallBack.this.password);
								}
							}
						});
						return;
				}
				// Reached for every code other than 4, 5 and 6. Each branch passes a different
				// first id to reportScene with the same two following ids.
				ErrorReporter.reportScene(activity, 103793, 101496, 101503, connectionError.errorLog);
				showChoice("", getString(R.string.str_PasswordFormatError), getString(R.string.remote_ReTry), getString(R.string.str_cancel), new ConfirmCallback() {
					public void onFinish(boolean confirmed) {
						if (confirmed) {
							ActivitySetupAdd.this.connectToWifi(MyConnectCallBack.this.wifiInfo);
						}
					}
				});
				return;
			}
			hideLoading();
			ErrorReporter.reportScene(activity, 101497, 101496, 101503, connectionError.errorLog);
			showChoice("", getString(R.string.str_AddFail_AddDeviceToOldDevice), getString(R.string.remote_ReTry), getString(R.string.str_cancel), new ConfirmCallback() {
				public void onFinish(boolean confirmed) {
					if (confirmed) {
						ActivitySetupAdd.this.loadModuleList(MyConnectCallBack.this.wifiInfo.getSsid());
					}
				}
			});
		}

		/**
		 * networkId is not used. The tapped network's SSID becomes fromSta for loadModuleList.
		 */
		public void onSuccess(int networkId) {
			hideLoading();
			ActivitySetupAdd.this.loadModuleList(wifiInfo.getSsid());
		}
	}

	/**
	 * Used by connectToWifi for protected networks.
	 */
	class MyInputCallBack implements InputCallback {
		private WifiInfo wifiInfo;
		private WifiConnectUtils wifiConnectUtils;
		private MyConnectCallBack connectCallBack;

		public MyInputCallBack(WifiInfo wifiInfo, WifiConnectUtils wifiConnectUtils, MyConnectCallBack connectCallBack) {
			this.wifiInfo = wifiInfo;
			this.wifiConnectUtils = wifiConnectUtils;
			this.connectCallBack = connectCallBack;
		}

		public void onFinish(String password) {
			// An empty entry makes no connection attempt; only a toast asks for the password.
			if (TextUtils.isEmpty(password)) {
				showToast(getString(R.string.setup_input_password));
				return;
			}
			showLoading(getString(R.string.setup_connecting) + wifiInfo.getSsid());
			// Stored before connecting so that the retries in MyConnectCallBack.onFail resend this
			// password.
			connectCallBack.password = password;
			wifiConnectUtils.connect(wifiInfo.getScanResult(), password);
		}
	}
}
