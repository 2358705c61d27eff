/*
 * Robolectric tests for NewSymphonyActivity and its two step-edit popups, run against a
 * LedDeviceStandIn reached over Wi-Fi. setUp starts the device and ActivityMain, and every test
 * needs that start-up discovery to reach OnLineLocal_Wifi first. openPage then builds the page
 * from the intent NativeNavigationUtil makes for the device's MAC. The helpers tap list rows,
 * popup buttons and dialog entries, idling the main looper after each tap so the next popup or
 * dialog exists before it is looked up. Tests check row labels, view visibility, StripView frames
 * and the step arrays the device records on preview and save; SymphonyStart extends this class to
 * reuse its fields and helpers.
 */
package com.welrerio.wifi.activity.NewSymphony;

import static com.welrerio.wifi.LanTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import app.ui.SymphonyItemEditPopup;
import app.ui.SymphonyItemEditPopup2;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.R;
import com.welrerio.wifi.activity.NewSymphony.view.StripView;
import com.welrerio.wifi.flutter.plugin.ble_app.utils.NativeNavigationUtil;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import model.SymphonyStep;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.device.LedDeviceStandIn;

/** The symphony settings page and its step popups, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SymphonyTest {
    /**
     * Package-private so SymphonyStart can read what the device ran, kept and received.
     */
    LedDeviceStandIn device;
    /**
     * Kept as the launcher for openPage and as the context for popups built directly in the tests.
     */
    ActivityMain host;

    @Before
    public void setUp() throws Exception {
        // Wi-Fi is joined and the device started before ActivityMain is built, because the
        // activity's start-up discovery is what finds the device.
        joinWifi();
        device = startDevice(4);
        // the Flutter host looks for devices as it starts
        host = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Allows up to 8 s. setUp fails if the MAC is still unknown or is known with any status
        // other than local Wi-Fi.
        assertTrue(waitFor(8000, () -> {
            BaseDeviceInfo found = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC);
            return found != null && found.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi;
        }));
    }

    @After
    public void tearDown() {
        // Connections close before the device does, so no test leaves open links to the device for
        // the next one.
        ConnectionManager.getCurrent().closeConnections();
        device.close();
    }

    /** The page as BriteTecPlugin opens it for Flutter's data {"macAddress": MAC}. */
    NewSymphonyActivity openPage() {
        // Only macAddress is given; pageWithoutADeviceIsNotOpened shows that an empty map yields
        // no intent at all.
        HashMap<String, Object> data = new HashMap<>();
        data.put("macAddress", MAC);
        // Request code 12 goes to startActivityForResult. Robolectric only records the started
        // intent, so the page is then built by hand from that same intent.
        host.startActivityForResult(NativeNavigationUtil.createSymphonySettingPage(host, data), 12);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NewSymphonyActivity.class, started).setup().get();
    }

    /**
     * The adapter item's toString is the row label the tests compare, for example Step 1: Colour
     * flash, 50%.
     */
    static String row(NewSymphonyActivity page, int i) {
        return ((ListView) page.findViewById(R.id.symphony_step_list)).getAdapter().getItem(i).toString();
    }

    /** Taps the page's step row and returns the edit popup's content. */
    static View editStep(NewSymphonyActivity page, int i) {
        ((ListView) page.findViewById(R.id.symphony_step_list)).performItemClick(null, i, i);
        // Idling runs the work the click posted, so the popup is showing before
        // getLatestPopupWindow reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void click(View content, int id) {
        content.findViewById(id).performClick();
        // Idling after each tap lets the popup, dialog or preview it opens be in place before the
        // next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the effect at list position i in the dialog the effect row opened. */
    static void pickEffect(int i) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Uses the custom picker list when the dialog has no built-in list view.
        ListView list = dialog.getListView() != null ? dialog.getListView() : dialog.findViewById(R.id.d_single_item_picker_ListView);
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(View content, int id) {
        return content.findViewById(id).getVisibility();
    }

    @Test
    public void pageOpensForTheDeviceWithANewSymphonyOfOneStep() {
        NewSymphonyActivity page = openPage();
        assertEquals(Collections.singletonList(MAC), page.getGroupDeviceMacs());
        // One MAC gives exactly one device on the page.
        assertEquals(1, page.getDevices().size());
        assertEquals(1, ((ListView) page.findViewById(R.id.symphony_step_list)).getAdapter().getCount());
        // A new symphony starts with a single default step.
        assertEquals("Step 1: Colour flash, 50%", row(page, 0));
    }

    @Test
    public void editingAStepShowsTheEffectAnimatedAndConfirmWritesIt() {
        NewSymphonyActivity page = openPage();
        View popup = editStep(page, 0);
        assertEquals("Step 1", ((TextView) popup.findViewById(R.id.pop_symphony_item_edit_tvTitle)).getText().toString());
        click(popup, R.id.pop_symphony_item_edit_layoutBtnEffect);
        pickEffect(14); // 15: comet, one colour and a direction
        // Comet uses only a foreground colour, so the background row is hidden and the direction
        // row is shown.
        assertEquals(View.VISIBLE, visibility(popup, R.id.pop_symphony_item_edit_layoutForegroundAction));
        assertEquals(View.GONE, visibility(popup, R.id.pop_symphony_item_edit_layoutBackgroundAction));
        assertEquals(View.VISIBLE, visibility(popup, R.id.rl_direction));
        // the comet flies along the strip
        StripView strip = popup.findViewById(R.id.sv);
        // The first 100 ms lets the animation start. The two frames then taken 200 ms apart must
        // differ for the strip to count as animated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] before = strip.getColors();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(Arrays.equals(before, strip.getColors()));
        ((SeekBar) popup.findViewById(R.id.pop_symphony_item_edit_seekBarSpeed)).setProgress(80);
        click(popup, R.id.pop_symphony_item_edit_btnConfirm);
        // After confirm, the row shows the new effect and the seek bar's 80 as a percentage.
        assertEquals("Step 1: Comet, 80%", row(page, 0));
    }

    /**
     * Compares the strip's colours before and after 200 ms of looper time; true means the
     * StripView animation moved on.
     */
    static boolean moves(StripView strip) {
        int[] before = strip.getColors();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return !Arrays.equals(before, strip.getColors());
    }

    @Test
    public void stepPreviewRunsOnPastThePickerAndStopsWithThePopup() {
        View popup = editStep(openPage(), 0);
        click(popup, R.id.pop_symphony_item_edit_layoutBtnEffect);
        pickEffect(14); // 15: comet
        click(popup, R.id.pop_symphony_item_edit_layoutBtnEffect);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // a tap beside it
        StripView strip = popup.findViewById(R.id.sv);
        // Dismissing the second picker without choosing leaves the preview animation running.
        assertTrue(moves(strip));
        click(popup, R.id.pop_symphony_item_edit_btnCancel);
        // Cancel closes the popup, and the animation then stops.
        assertFalse(moves(strip));
    }

    @Test
    public void previewRunsTheEditedStepOnTheDevice() throws Exception {
        NewSymphonyActivity page = openPage();
        View popup = editStep(page, 0);
        ((SeekBar) popup.findViewById(R.id.pop_symphony_item_edit_seekBarSpeed)).setProgress(100);
        // the foreground colour through the colour popup: white at 20 % light
        click(popup, R.id.pop_symphony_item_edit_layoutForegroundAction);
        // The foreground row opens a second popup, which is now the latest window.
        View colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SeekBar) colours.findViewById(R.id.pop_mode_seletor_rgb_seekBarLight)).setProgress(20);
        click(colours, R.id.pop_mode_seletor_rgb_btnConfirm);
        // Light 20 on the colour popup shows as 20% on the step popup.
        assertEquals("20%", ((TextView) popup.findViewById(R.id.pop_symphony_item_edit_tvForegroundBrightness)).getText().toString());
        click(popup, R.id.pop_symphony_item_edit_btnPreview);
        // effect 1 at speed 100, that colour on blue, direction 0, no sections
        int[] expected = {1, 100, 51, 51, 51, 0, 0, 255, 0, 0};
        // Worked values: effect 1 and speed 100, then the foreground 51,51,51, which is 20% of 255
        // on white, then the blue background 0,0,255, then direction 0 and sections 0.
        waitFor(3000, () -> Arrays.equals(expected, device.symphonyRunning()));
        assertArrayEquals(expected, device.symphonyRunning());
        // Preview stores no steps and leaves the row unchanged, so previewing is not confirming.
        assertTrue(device.symphonySteps().isEmpty());
        assertEquals("Step 1: Colour flash, 50%", row(page, 0));
    }

    @Test
    public void saveSendsTheStepsKeepsThemAndAnswers10086() throws Exception {
        NewSymphonyActivity page = openPage();
        // Add appends a second step at index 1, which editStep then opens.
        page.findViewById(R.id.symphony_btn_add).performClick();
        View popup = editStep(page, 1);
        click(popup, R.id.pop_symphony_item_edit_layoutBtnEffect);
        pickEffect(14); // 15: comet, turned left and run per section
        // The direction toggle and the section switch each set one of the last two values of the
        // saved array to 1.
        click(popup, R.id.rl_direction);
        click(popup, R.id.sw_section);
        click(popup, R.id.pop_symphony_item_edit_btnConfirm);
        page.findViewById(R.id.symphony_btn_save).performClick();
        // Save sets RESULT_SAVED, the 10086 in the test name, and finishes the page before
        // anything reaches the device.
        assertEquals(NewSymphonyActivity.RESULT_SAVED, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // The steps reach the device after the page has finished, so the test polls for up to 3 s
        // until both have arrived.
        assertTrue(waitFor(3000, () -> device.symphonySteps().size() == 2));
        assertEquals(1, device.symphonySteps().get(0)[0]);
        // Worked values: comet 15, default speed 50, white foreground 255,255,255, black
        // background 0,0,0, then direction 1 and section 1.
        assertArrayEquals(new int[]{15, 50, 255, 255, 255, 0, 0, 0, 1, 1}, device.symphonySteps().get(1));
        // kept in the app: the page opens with both steps again
        assertEquals("Step 2: Comet, 50%", row(openPage(), 1));
    }

    @Test
    public void oldPopupEditsAndConfirmsAStep() {
        // The older popup is driven without the page; onConfirm captures the step it hands back.
        SymphonyStep step = new SymphonyStep(false);
        AtomicReference<SymphonyStep> confirmed = new AtomicReference<>();
        SymphonyItemEditPopup popup = new SymphonyItemEditPopup(host, step) {
            @Override
            public void onConfirm(SymphonyStep result) {
                confirmed.set(result);
            }

            @Override
            public void onPreview(SymphonyStep result) {
            }
        };
        popup.show(host.getWindow().getDecorView());
        View content = popup.getContentView();
        // Confirm stays hidden until an effect is picked.
        assertEquals(View.GONE, visibility(content, R.id.pop_symphony_item_edit_btnConfirm));
        click(content, R.id.pop_symphony_item_edit_layoutBtnEffect);
        pickEffect(3); // 4: colour fade, two colours
        assertEquals("Colour fade", ((TextView) content.findViewById(R.id.pop_symphony_item_edit_tvEffectName)).getText().toString());
        assertEquals(View.VISIBLE, visibility(content, R.id.pop_symphony_item_edit_layoutBackgroundAction));
        click(content, R.id.pop_symphony_item_edit_btnConfirm);
        // assertSame shows the popup edits the given step in place and returns that same object.
        assertSame(step, confirmed.get());
        // List position 3 becomes effect index 4, so the list positions are one less than the
        // effect indexes.
        assertEquals(4, step.getEffectIndex());
    }

    @Test
    public void unknownEffectIndexLeavesNothingToConfirm() {
        SymphonyStep step = new SymphonyStep(false);
        step.setEffectIndex(34); // one past the 33 effects
        // Only getContentView is used; the popup is never shown.
        View content = new SymphonyItemEditPopup2(host, step, null) {
            public void onCancel(SymphonyStep s) { }
            public void onConfirm(SymphonyStep s) { }
            public void onPreview(SymphonyStep s) { }
        }.getContentView();
        assertEquals("Please select an effect", ((TextView) content.findViewById(R.id.pop_symphony_item_edit_tvEffectName)).getText().toString());
        // With an index out of range, both confirm and preview are hidden.
        assertEquals(View.GONE, visibility(content, R.id.pop_symphony_item_edit_btnConfirm));
        assertEquals(View.GONE, visibility(content, R.id.pop_symphony_item_edit_btnPreview));
    }

    @Test
    public void pageWithoutADeviceIsNotOpened() {
        // Flutter's data names no device: no page (BriteTecPlugin answers -1)
        assertNull(NativeNavigationUtil.createSymphonySettingPage(host, new HashMap<>()));
        // started without one, it closes at once and sends nothing
        NewSymphonyActivity page = Robolectric.buildActivity(NewSymphonyActivity.class).setup().get();
        // Without a MAC extra the activity finishes during setup and never sets RESULT_SAVED.
        assertTrue(page.isFinishing());
        assertNotEquals(NewSymphonyActivity.RESULT_SAVED, shadowOf(page).getResultCode());
    }
}
