/*
 * Drives the colourful presets tab of the RGB screen for a strip-type device, and the setting
 * screen that tab starts to create or edit a preset. Each test opens the screen through
 * openPresets and works the list with tapRow and the action sheets. Because Robolectric builds
 * each screen separately, the test then builds the started setting screen with setting and hands
 * its result back with save. Applied presets are checked by the message the device records,
 * picture colours by the extras of the setting screen started after a pick, and failures by the
 * dialog or toast shown.
 */
package com.welrerio.wifi;

import static com.welrerio.wifi.LanTestSupport.*;
import static com.welrerio.wifi.ControlScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.device.LedDeviceStandIn;
import welrerio.wifi.library.model.Module;

/** The strips' colourful presets tab of the RGB screen and its setting screen, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorfulTest {
    /**
     * Device type handed both to startFound and to the screen's extras through open.
     */
    static final int STRIP = 0xA1;
    LedDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        joinWifi();
    }

    @After
    public void tearDown() {
        ConnectionManager.getCurrent().closeConnections();
        if (device != null) device.close();
    }

    /** The RGB screen for the strip, on its presets tab. */
    ActivityTabForRGB openPresets() throws Exception {
        // Kept in the field so tearDown closes the device even when the test fails.
        device = startFound(STRIP);
        // the mic tab, shown first, would otherwise ask for the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        ActivityTabForRGB screen = open(ActivityTabForRGB.class, STRIP);
        selectTab(screen, R.string.tab_name_colorful);
        return screen;
    }

    /**
     * Every call measures and lays out the list at 480 by 800 so its view holders exist; without a
     * layout pass findViewHolderForAdapterPosition returns null. get() throws if the presets
     * fragment is not attached.
     */
    static RecyclerView list(ActivityTabForRGB screen) {
        RecyclerView list = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StaticColorfulFragment).findFirst().get().getView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Taps a view of a row (the last row holds the create buttons). */
    static void tapRow(ActivityTabForRGB screen, int position, int view) {
        // With no presets, position 0 is the create-button row. Once one preset exists, that row
        // moves to position 1 and position 0 is the preset.
        View row = list(screen).findViewHolderForAdapterPosition(position).itemView;
        (view == 0 ? row : row.findViewById(view)).performClick();
        // Idling the main looper runs what the click posted, such as an action sheet, before the
        // caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The list shows that many presets (it takes a changed list in after a diff off the main thread). */
    static void assertPresets(ActivityTabForRGB screen, int count) throws InterruptedException {
        // One row is subtracted for the create buttons, so a count of 1 means an adapter of 2
        // items. The check polls until the wait limit.
        assertTrue(waitFor(3000, () -> list(screen).getAdapter().getItemCount() - 1 == count));
    }

    /** The setting screen the presets tab started, saved, with its result handed back. */
    static void save(Activity screen, Intent started, ActivityStaticColorfulSetting setting) {
        // The result code and intent the setting screen set on save are passed to the presets
        // screen by hand; the idle lets its result handling run.
        setting.findViewById(R.id.btn_save).performClick();
        shadowOf(screen).receiveResult(started, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static ActivityStaticColorfulSetting setting(Intent started) {
        // setup runs create, start and resume, so the returned screen has already read the extras
        // of the intent it was built from.
        return Robolectric.buildActivity(ActivityStaticColorfulSetting.class, started).setup().get();
    }

    /** The next screen started (for a result), past the mic tab's permission requests. */
    static Intent started(Activity screen, boolean forResult) {
        Intent next;
        // Permission requests are recorded as started activities with the REQUEST_PERMISSIONS
        // action, and the loop skips them. Each call consumes entries from the queue, and null
        // means none is left. With forResult false, plain starts are read instead.
        do {
            ShadowActivity.IntentForResult forResultNext = forResult ? shadowOf(screen).getNextStartedActivityForResult() : null;
            next = forResult ? (forResultNext == null ? null : forResultNext.intent) : shadowOf(screen).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    static Intent started(Activity screen) {
        return started(screen, true);
    }

    @Test
    public void stripGetsThePresetsTabAndATapAppliesTheCreatedPreset() throws Exception {
        ActivityTabForRGB screen = openPresets();
        assertEquals("[Mic, Presets]", tabTitles(screen).toString());
        assertPresets(screen, 0);
        tapRow(screen, 0, R.id.btn_add);
        pick("Gradual");
        Intent started = started(screen);
        save(screen, started, setting(started));
        assertPresets(screen, 1);

        // View 0 taps the whole preset row, which applies it to the device.
        tapRow(screen, 0, 0);
        // Polls until the device has recorded a preset message.
        assertTrue(waitFor(5000, () -> device.staticColorful() != null));
        // gradual, 150 beads, red at 0 and blue at 1
        assertArrayEquals(new int[]{0x59, 1, 0, 150, 2, 255, 0, 0, 0, 0, 0, 255, 255}, device.staticColorful());
    }

    @Test
    public void editComesBackListedAndDeleteRemovesIt() throws Exception {
        ActivityTabForRGB screen = openPresets();
        tapRow(screen, 0, R.id.btn_add);
        // A Pure preset this time; the edit below removes one of its colours.
        pick("Pure");
        Intent started = started(screen);
        save(screen, started, setting(started));

        tapRow(screen, 0, R.id.btn_more);
        pick("Edit");
        started = started(screen);
        ActivityStaticColorfulSetting setting = setting(started);
        ((ViewGroup) setting.findViewById(R.id.colors_container)).getChildAt(1).findViewById(R.id.btn_delete_color).performClick();
        // Saving the edit must replace the preset, so the count stays at 1.
        save(screen, started, setting);
        assertPresets(screen, 1);
        tapRow(screen, 0, 0);
        assertTrue(waitFor(5000, () -> device.staticColorful() != null));
        assertArrayEquals(new int[]{0x59, 2, 0, 150, 1, 255, 0, 0, 0}, device.staticColorful());

        tapRow(screen, 0, R.id.btn_more);
        pick("Delete");
        assertPresets(screen, 0);
        // kept: the screen opened again lists none
        assertPresets(open(ActivityTabForRGB.class, STRIP), 0);
    }

    @Test
    public void aPicturesColoursBecomeAPreset() throws Exception {
        ActivityTabForRGB screen = openPresets();
        // Granting the media permission up front lets the album row go straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        tapRow(screen, 0, R.id.btn_add_picture);
        pick("Gradual");
        pick("Photo album");
        Intent pick = started(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // a red picture with a dark blue band
        Bitmap picture = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(248, 8, 8));
        Paint blue = new Paint();
        blue.setColor(Color.rgb(8, 8, 128));
        // The top 30 rows are painted blue over the red fill, so both colours cover large areas.
        new Canvas(picture).drawRect(0, 0, 80, 30, blue);
        // Written as a real PNG so the screen reads it through a file Uri, as it would read a
        // picked image.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent[] started = new Intent[1];
        // The one-element array carries the started intent out of the lambda. The wait polls until
        // the setting screen has been started after the picture.
        assertTrue(waitFor(10000, () -> (started[0] = started(screen)) != null));
        ArrayList<StaticColorfulColor> colors = started[0].getParcelableArrayListExtra("COLORS");
        assertTrue(colors.stream().anyMatch(c -> c.getColor() == Color.rgb(248, 8, 8)));
        assertTrue(colors.stream().anyMatch(c -> c.getColor() == Color.rgb(8, 8, 128)));
        // The first colour sits at position 0.
        assertEquals(0f, colors.get(0).getPosition(), 0f);
        save(screen, started[0], setting(started[0]));
        assertPresets(screen, 1);
    }

    @Test
    public void beadPreviewLightsTheChosenLengthLive() throws Exception {
        ActivityTabForRGB screen = openPresets();
        tapRow(screen, 0, R.id.btn_add);
        pick("Gradual");
        ActivityStaticColorfulSetting setting = setting(started(screen));
        // A first length dialog is opened and confirmed with no change.
        setting.findViewById(R.id.btn_preview_length).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // opened again, the preview sends each change once
        setting.findViewById(R.id.btn_preview_length).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.plus_btn).performClick();
        // Waits for the message sent by the plus tap, recognised by its fourth value.
        assertTrue(waitFor(5000, () -> device.staticColorful() != null && device.staticColorful()[3] == 76));
        // For one more second, the received list is searched for a second message with the same
        // first and fourth values; finding one fails the test.
        assertFalse(waitFor(1000, () -> device.received().stream().filter(m -> m[0] == 0x59 && m[3] == 76).count() > 1));
    }

    @Test
    public void deniedPermissionsLeadToTheAppSettingsAndBadPicturesAreTold() throws Exception {
        ActivityTabForRGB screen = openPresets();
        // The expected dialog text for each turn: camera for the photo row, storage for the album
        // row.
        int[] messages = {R.string.apply_permission_camera, R.string.apply_permission_store};
        for (int i = 0; i < 2; i++) {
            tapRow(screen, 0, R.id.btn_add_picture);
            pick("Pure");
            pick(i == 0 ? "Take a photo" : "Photo album");
            // Nothing is granted yet, so each pick requests a permission, and the test answers it
            // as denied.
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(android.os.Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(messages[i]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The settings screen is started without a result, hence started(screen, false).
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started(screen, false).getAction());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        tapRow(screen, 0, R.id.btn_add_picture);
        pick("Pure");
        pick("Photo album");
        Intent pick = started(screen);
        // A file Uri to a path that does not exist gives the not-found toast.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/picture.png"))));
        assertEquals("Picture not found", ShadowToast.getTextOfLatestToast());

        // a file that is no picture: the generic failure, and the loading closed
        File text = File.createTempFile("notes", ".png");
        Files.write(text.toPath(), "no picture".getBytes());
        tapRow(screen, 0, R.id.btn_add_picture);
        pick("Pure");
        pick("Photo album");
        shadowOf(screen).receiveResult(started(screen), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals(screen.getString(R.string.widget_send_fail), ShadowToast.getTextOfLatestToast());
        // The failure must also close the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mixedGroupShowsTheTip() throws Exception {
        // A second device at another address with its own MAC and the same MODULE_ID. Its
        // discovery reply is passed to the manager below.
        LedDeviceStandIn rgb = LedDeviceStandIn.start(LAN_PREFIX + ".3", "B4E842E10599", MODULE_ID, 4);
        try {
            ConnectionManager.getCurrent().onFoundModule(null, Module.parse(LAN_PREFIX + ".3,B4E842E10599," + MODULE_ID));
            device = startFound(STRIP);
            // Both devices must be listed before the group screen opens.
            assertTrue(waitFor(20000, () -> ConnectionManager.getCurrent().getDevices().size() == 2));
            // The group extra holds both MACs, so one screen controls both devices, and the
            // presets tab must show the group tip.
            Intent intent = new Intent().putStringArrayListExtra(ActivityCMDBase.GROUP_DEVICE_MAC, new ArrayList<>(Arrays.asList(MAC, "B4E842E10599")));
            ActivityTabForRGB screen = Robolectric.buildActivity(ActivityTabForRGB.class, intent).setup().get();
            selectTab(screen, R.string.tab_name_colorful);
            assertTrue(waitFor(3000, () -> findText(screen.getWindow().getDecorView(), screen.getString(R.string.symphony_gradual_group_differenttip)) != null));
        } finally {
            // Closed in finally because tearDown only closes the device in the field.
            rgb.close();
        }
    }
}
