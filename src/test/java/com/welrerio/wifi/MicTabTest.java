/*
 * Tests the mic tab of the control screens against LedDeviceStandIn, which records the colours,
 * white levels and music mode that reach it. setUp joins Wi-Fi, starts the device, feeds the
 * shadow microphone a loud square wave and gives bindService a running RecordService. tearDown
 * releases all of these in reverse. Each test grants or withholds the microphone permission, opens
 * a screen through open() after discovery, and waits out the mode and first frames with
 * modeThenFrames before checking what the device shows. deviceShows and popup read the results.
 */
package com.welrerio.wifi;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Record.FlutterMicService;
import com.welrerio.wifi.Record.RecordService;
import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import settings.AppSettings;
import standin.device.LedDeviceStandIn;

/** The mic tab of the RGB (and bulb) control screen, against the device stand-in; the microphone hears a tone. */
@RunWith(RobolectricTestRunner.class)
public class MicTabTest {
    /**
     * The Robolectric application: permissions, popups, started and bound services are all read
     * from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LedDeviceStandIn device;
    private RecordService service;
    /**
     * Set by open(), so view() and palette() work only after a test has opened a screen.
     */
    private ActivityTabBase screen;

    @Before
    public void setUp() throws Exception {
        joinWifi();
        device = startDevice(4);
        // The microphone: a tone of amplitude 32000 (level 0.977 at the default gain), 50 ms a read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // Samples alternate between +32000 and -32000 across the requested slice only, a
                // square wave at the same peak on every read.
                for (int i = 0; i < size; i++) audio[offset + i] = (short) (i % 2 == 0 ? 32000 : -32000);
                try {
                    // The 50 ms pause paces reads like a real capture; if it is interrupted, the
                    // read reports 0 samples.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // Android's part of bindService, which Robolectric leaves to the test: the running service's binder.
        service = Robolectric.buildService(RecordService.class).create().get();
        // The service's own binder is registered for its component, so the tab's bindService gets
        // a live RecordService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // The service stops before the audio source is cleared, and connections close before the
        // device, so no read or send outlives what it uses.
        service.onDestroy();
        ShadowAudioRecord.clearSource();
        ConnectionManager.getCurrent().closeConnections();
        device.close();
    }

    /** The device found on the LAN (remoteOnly: then reached only through the cloud) and its screen opened as the app opens it. */
    private void open(boolean remoteOnly) throws Exception {
        // The RGB control screen is the default; the bulb test passes its own class.
        open(ActivityTabForRGB.class, remoteOnly);
    }

    private void open(Class<? extends ActivityTabBase> type, boolean remoteOnly) throws Exception {
        ConnectionManager manager = ConnectionManager.getCurrent();
        manager.startDiscovery();
        // Discovery must mark the device as on the local Wi-Fi within 8 s, otherwise the test
        // fails here rather than on a later check.
        assertTrue(waitFor(8000, () -> manager.findDeviceInfoByMacAddress(MAC) != null
                && manager.findDeviceInfoByMacAddress(MAC).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi));
        BaseDeviceInfo info = manager.findDeviceInfoByMacAddress(MAC);
        // The status is changed after discovery, so the screen opens with a device reachable only
        // remotely even though the LAN found it.
        if (remoteOnly) info.setConnectionStatus(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly);
        // The intent comes from ControlScreensTest.controlIntent with the discovered device type,
        // matching what the device reports.
        screen = Robolectric.buildActivity(type, ControlScreensTest.controlIntent(info.getDeviceType())).setup().get();
    }

    /** On the tab's clock the mode goes out at 500 ms, alone (frames pause), and the frames from 1000 ms on. */
    private void modeThenFrames(int mode) throws InterruptedException {
        // the 600 ms pass in real time too, so the sender's queue drains while sending pauses, as on a phone
        for (int i = 0; i < 6; i++) {
            // Six 100 ms steps bring the looper clock to 600 ms, past the 500 ms mode send.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The device must report the requested music mode within 5 s.
        assertTrue(waitFor(5000, () -> device.musicMode() == mode));
        // Another 500 ms brings the tab's clock to 1100 ms, past the 1000 ms at which frames
        // begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private RecyclerView palette() {
        return (RecyclerView) view(R.id.recyclerView);
    }

    /** Waits until the device shows the colour. */
    private boolean deviceShows(int r, int g, int b) throws InterruptedException {
        // Returns false instead of failing after 5 s, so each caller asserts the result.
        return waitFor(5000, () -> Arrays.equals(new int[]{r, g, b}, device.rgb()));
    }

    private View popup() {
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // Null when no popup has been shown or the latest one has been dismissed.
        return window == null || !window.isShowing() ? null : window.getContentView();
    }

    @Test
    public void micFramesBecomeColoursAtTheDeviceAndTheGainSliderIsKept() throws Exception {
        // Granting before open() means the screen requests no permission and starts recording at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open(false);
        modeThenFrames(0);
        // palette red, green, blue: a loud frame takes the last one, at the frame's level
        assertTrue(deviceShows(0, 0, 249));

        SeekBar gain = (SeekBar) view(R.id.seekBar_correction);
        gain.setProgress(20);
        // setProgress does not finish a drag, so the stop-tracking callback, where the gain is
        // saved, is called by hand.
        shadowOf(gain).getOnSeekBarChangeListener().onStopTrackingTouch(gain);
        // -1 is the fallback, so a value that was never saved fails this check.
        assertEquals(20, AppSettings.getInstance().getInt("MicphoneCorrection", -1));
        // level 0.977 * 20 / 45 = 0.434: the middle colour, dimmed
        assertTrue(deviceShows(0, 111, 0));

        // strobe from the mode sheet: palette colours as they are, picked at random
        view(R.id.button_music_mode).performClick();
        ((ListView) popup().findViewById(R.id.uc_pop_action_sheet_lstView)).performItemClick(null, 3, 3);
        // Back to 45, the divisor in the formula above, so the level is 0.977 * 45 / 45 again.
        gain.setProgress(45);
        assertEquals(app.getString(R.string.txt_Strobe), ((Button) view(R.id.button_music_mode)).getText().toString());
        modeThenFrames(3);
        // Strobe picks at random, so any of the three pure palette colours passes.
        assertTrue(waitFor(5000, () -> Arrays.asList("[255, 0, 0]", "[0, 255, 0]", "[0, 0, 255]").contains(Arrays.toString(device.rgb()))));

        // the foreground service that keeps the tab sending from the background
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(FlutterMicService.class.getName())).findFirst().get();
        // The service is built from the intent the tab actually started and is given one start
        // command, as the system would do.
        FlutterMicService background = Robolectric.buildService(FlutterMicService.class, started).create().startCommand(0, 1).get();
        // A foreground notification shows the service went to the foreground.
        assertNotNull(shadowOf(background).getLastForegroundNotification());
    }

    @Test
    public void paletteEditsReachTheRecordService() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open(false);
        modeThenFrames(0);
        assertTrue(deviceShows(0, 0, 249));

        // edit the blue swatch to yellow in ModeRgbPopup's R/G/B panel
        palette().findViewHolderForAdapterPosition(2).itemView.performClick();
        View pop = popup();
        // The switch shows the R/G/B sliders in place of the other colour picker.
        pop.findViewById(R.id.color_set_switch).performClick();
        ((SeekBar) pop.findViewById(R.id.pop_trim_brightness_seekBarR)).setProgress(255);
        ((SeekBar) pop.findViewById(R.id.pop_trim_brightness_seekBarG)).setProgress(254);
        ((SeekBar) pop.findViewById(R.id.pop_trim_brightness_seekBarB)).setProgress(0);
        // G is set to 254 and the augment button then pressed; the device showing 249 on both R
        // and G means the confirmed colour is yellow at full value.
        pop.findViewById(R.id.pop_trim_brightness_btnAugmentG).performClick();
        pop.findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).performClick();
        assertTrue(deviceShows(249, 249, 0));

        // add white: four colours, the loud frame takes the fourth
        palette().findViewHolderForAdapterPosition(3).itemView.performClick();
        pop = popup();
        pop.findViewById(R.id.color_set_switch).performClick();
        ((SeekBar) pop.findViewById(R.id.pop_trim_brightness_seekBarR)).setProgress(255);
        ((SeekBar) pop.findViewById(R.id.pop_trim_brightness_seekBarG)).setProgress(255);
        ((SeekBar) pop.findViewById(R.id.pop_trim_brightness_seekBarB)).setProgress(254);
        // Same pattern for blue: 254, then augment, giving white, shown as 249 on every channel.
        pop.findViewById(R.id.pop_trim_brightness_btnAugmentB).performClick();
        pop.findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).performClick();
        assertTrue(deviceShows(249, 249, 249));

        // delete it again through the sheet
        palette().findViewHolderForAdapterPosition(3).itemView.performLongClick();
        ListView sheet = popup().findViewById(R.id.uc_pop_action_sheet_lstView);
        // The first item of the long-press sheet deletes the colour, leaving yellow as the last
        // and loudest one.
        sheet.performItemClick(null, 0, 0);
        assertTrue(deviceShows(249, 249, 0));
        // Position 3 was the cell that added a colour, so four items are the three colours plus
        // that cell.
        assertEquals(4, palette().getAdapter().getItemCount());
    }

    @Test
    public void theLastPaletteColourCannotBeDeleted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The palette is stored as a decimal string of the ARGB int, here one green colour.
        AppSettings.getInstance().putString("MicMusicColors", String.valueOf(0xFF00FF00));
        open(false);
        modeThenFrames(0);
        // With one colour, every loud frame shows green at 249.
        assertTrue(deviceShows(0, 249, 0));

        palette().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // No action sheet opens for the only colour; the toast below explains why.
        assertNull(popup());
        assertEquals(app.getString(R.string.str_cannot_delete), ShadowToast.getTextOfLatestToast());
        // One colour plus the add cell.
        assertEquals(2, palette().getAdapter().getItemCount());
    }

    @Test
    public void aDeniedMicrophoneOffersTheAppSettingsAndRecordsOnlyOnceAllowed() throws Exception {
        open(false);
        // Without the grant, opening the screen requests the microphone permission.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the denial show its dialog before the button is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings;
        // The permission request was recorded as a started activity too, so entries are drained
        // until the settings intent turns up.
        do settings = shadowOf(screen).getNextStartedActivityForResult().intent; // after the permission request
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // No binding and no message starting with 0x41 at the device means nothing was recorded
        // while denied.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(device.received().stream().anyMatch(m -> m[0] == 0x41));

        // allowed there: back on the tab, recording starts
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Returning from settings is delivered as a cancelled result; the tab checks the
        // permission again and now starts recording.
        shadowOf(screen).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        modeThenFrames(0);
        assertTrue(deviceShows(0, 0, 249));
    }

    @Test
    public void aRemoteOnlyDeviceGetsTheUnablePanelAndNoMusic() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open(true);
        // A remote-only device gets the unable panel instead of music.
        assertEquals(View.VISIBLE, view(R.id.ll_unable).getVisibility());
        view(R.id.tv_unable).performClick();
        // The panel's link opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        // recording is released: the service unbound
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Exactly one connection was unbound, so the tab had bound the service and then let it go.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void onTheBulbScreenTheMicTabSendsWhiteLevels() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The type is set before open(), so discovery reports a bulb and the intent is built for
        // it.
        device.setDeviceType(LedDeviceStandIn.TYPE_BULB);
        open(ActivityTabForBulb.class, false);
        TabLayout tabs = screen.findViewById(R.id.a_command_tabLayout);
        // The mic tab is the last tab on the bulb screen.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        modeThenFrames(0);
        // level 0.977: warm share 49 %, brightness 97 %
        assertTrue(waitFor(5000, () -> device.warmWhite() == 121 && device.coldWhite() == 126));
        // The bulb's mic tab sets App's micSource to 1.
        assertEquals(1, App.getInstance().micSource);
    }
}
