/*
 * Opens each popup and dialog of the app on a bare Activity, drives its views by id as a finger
 * would, and records what its overridden callbacks receive in got, in call order. The helpers find
 * the PopupWindow the application showed last, click a view and then idle the main looper, drag a
 * SeekBar so its listener hears user input, and read texts. Music dialogs read songs from a
 * content provider registered under the MediaStore authority. Palette tests lay out the
 * RecyclerView so its swatches exist.
 */
package app.ui;

import static com.welrerio.wifi.ActivitySettingSwitch.ElectrifyState.*;
import static com.welrerio.wifi.LanTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.wifi.ActivitySettingSwitch.ElectrifyState;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;
import com.welrerio.wifi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import data.DeviceGroup;
import settings.AppSettings;

/** Each popup shown on a screen, worked through its views as a user would, its callback's values checked. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    /**
     * screen hosts the popups, and anchor, its decor view, is what they are shown against. JUnit
     * makes a new instance for each test, so got starts empty every time.
     */
    Activity screen;
    View anchor;
    final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = screen.getWindow().getDecorView();
    }

    /**
     * The most recently shown popup, so the helpers act on whichever popup a test opened last.
     */
    static PopupWindow window() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static <T extends View> T view(int id) {
        return window().getContentView().findViewById(id);
    }

    /**
     * Idling after the click runs any work the popup posted, so its callbacks have fired before
     * the next assertion.
     */
    static void tap(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the bar as a finger does: the listener hears fromUser true, then the release. */
    static void drag(int id, int progress) {
        SeekBar bar = view(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgressInternal is called with fromUser true and no animation, because setProgress
        // would tell the listener fromUser false; start and stop tracking wrap it like a touch.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                from(int.class, progress), from(boolean.class, true), from(boolean.class, false));
        listener.onStopTrackingTouch(bar);
    }

    static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void brightnessGoesLiveWhileDraggedAndWithVolumeOnConfirm() {
        BrightnessVolumePopup popup = new BrightnessVolumePopup(screen) {
            public void onBrightnessChanged(int brightness, boolean offline) { got.add("live " + brightness); }
            public void onBrightnessVolumeConfirm(int brightness, int volume) { got.add(brightness + "/" + volume); }
        };
        // Brightness starts at 255 and volume at 0, and showing the popup reports nothing; a value
        // of 128 out of 255 shows as 50%, while 255 shows as 100%.
        popup.setProgress(255, 0);
        popup.show(anchor);
        assertTrue(got.isEmpty());
        drag(R.id.pop_change_volume_brightness_sekBrightness, 128);
        drag(R.id.pop_change_volume_brightness_sekVolume, 255);
        assertEquals("50%", text(R.id.pop_change_volume_brightness_tvBrightness));
        assertEquals("100%", text(R.id.pop_change_volume_brightness_tvVolume));
        // Only brightness reports live; the volume drag adds nothing until confirm sends both as
        // 128/255 and closes the window.
        tap(R.id.pop_change_volume_brightness_btnConfirm);
        // the drag, then its release
        assertEquals(Arrays.asList("live 128", "live 128", "128/255"), got);
        assertFalse(window().isShowing());
    }

    @Test
    public void beadCountStepsAndDragsWithin1To150AndCalibrationStarts() {
        CalibrationSettingsPopup popup = new CalibrationSettingsPopup(screen) {
            public void onStartCalibration() { got.add("start"); }
            public void onBeadsCountChanged(int beadsCount) { got.add(beadsCount); }
            public void onCancelled() { got.add("cancelled"); }
        };
        popup.show(anchor);
        // The expected list shows the count held at 1 by reduce and at 150 by add: the first add
        // and reduce both report 1, add after dragging to 150 reports 150 again, and reduce then
        // gives 149.
        tap(R.id.iv_add);
        tap(R.id.iv_reduce);
        drag(R.id.sb_beadsCount, 150);
        tap(R.id.iv_add);
        tap(R.id.iv_reduce);
        assertEquals("149", text(R.id.tv_points));
        // Starting calibration keeps the popup open; only cancel closes it.
        tap(R.id.btn_startCalibration);
        assertTrue(window().isShowing());
        tap(R.id.tv_cancel);
        assertEquals(Arrays.asList(1, 1, 150, 150, 149, "start", "cancelled"), got);
        assertFalse(window().isShowing());
    }

    @Test
    public void cctSwitchIsReportedOnConfirm() {
        new CctAblePopup(screen) {
            public void onSwitchChanged(boolean checked) { got.add(checked); }
        }.showWithState(anchor, false);
        // From the unchecked state, one tap on the switch makes confirm report true.
        tap(R.id.sb_cct);
        tap(R.id.btn_confirm);
        assertEquals(Arrays.asList(true), got);
    }

    @Test
    public void ceilingLightLevelsComeBackAsFractionsWithTheHiddenAssist() {
        CeilingLightPopup popup = new CeilingLightPopup(screen, 2) {
            public void onLightConfirm(float warm, float cool, float assist) { got.add(warm + " " + cool + " " + assist); }
        };
        // Levels go in as percents and come back divided by 100: warm dragged to 45 gives 0.45,
        // cool 20 gives 0.2, and the assist 30 still gives 0.3 though its row is GONE when the
        // popup is built with 2.
        popup.setLevels(10, 20, 30);
        popup.show(anchor);
        assertEquals(View.GONE, view(R.id.ll_assist).getVisibility());
        drag(R.id.sb_warm, 45);
        assertEquals("45%", text(R.id.tv_warm));
        tap(R.id.pop_mode_seletor_function_btnConfirm);
        assertEquals(Arrays.asList("0.45 0.2 0.3"), got);
    }

    /** Picks that day in a DatePickerPopup and confirms; the day the popup reports goes to got. */
    void pickDate(int year, int month, int day) {
        // Months follow Calendar and count from 0, and they are reported the same way, so date()
        // can build the expected text.
        new DatePickerPopup(screen) {
            public void onDateSelected(int year, int month, int dayOfMonth) { got.add(year + "-" + month + "-" + dayOfMonth); }
        }.show(anchor);
        ((DatePicker) view(R.id.pop_picker_time_DatePicker)).updateDate(year, month, day);
        tap(R.id.pop_picker_time_btnConfirm);
    }

    static String date(Calendar day) {
        return day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void dateAndTimeArePicked() {
        Calendar day = Calendar.getInstance();
        // A day 40 days ahead lies after today, so the popup must report it unchanged.
        day.add(Calendar.DAY_OF_MONTH, 40);
        pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));

        TimePickerPopup time = new TimePickerPopup(screen) {
            public void onTimeSelected(int hour, int minute) { got.add(hour + ":" + minute); }
        };
        // The time starts at 6:00, and the picker is then set to 21:45 directly, which confirm
        // reports as hour and minute.
        time.setTime(6, 0);
        time.show(anchor);
        ((TimePicker) view(R.id.pop_picker_time_TimePicker)).setHour(21);
        ((TimePicker) view(R.id.pop_picker_time_TimePicker)).setMinute(45);
        tap(R.id.pop_picker_time_btnConfirm);
        assertEquals(Arrays.asList(date(day), "21:45"), got);
    }

    @Test
    public void aDateBeforeTodayCannotBePicked() {
        Calendar today = Calendar.getInstance();
        // The first of January a year back is before today, and the popup reports today instead.
        pickDate(today.get(Calendar.YEAR) - 1, 0, 1);
        assertEquals(Arrays.asList(date(today)), got);
    }

    @Test
    public void electrifyStatesShownChangedAndConfirmedForAllFourChannels() {
        // Built with 2, the popup hides the third channel's row. Hidden channels keep the states
        // given, so after channel 2 is set on the result is OFF, ON, ON, OFF.
        ElectrifyPopup popup = new ElectrifyPopup(screen, 2) {
            public void onElectrifyConfirm(SparseArray<ElectrifyState> items) {
                for (int i = 1; i <= 4; i++) got.add(items.get(i));
            }
        };
        SparseArray<ElectrifyState> states = new SparseArray<>();
        states.put(1, STATE_ALWAYS_OFF);
        states.put(2, STATE_KEEP);
        states.put(3, STATE_AlWAYS_ON);
        states.put(4, STATE_ALWAYS_OFF);
        popup.setElectrifyStates(states);
        popup.show(anchor);
        assertEquals(View.GONE, view(R.id.ll_channel3).getVisibility());
        tap(R.id.rb_channel2_on);
        tap(R.id.pop_mode_seletor_rgb_btnConfirm);
        assertEquals(Arrays.asList(STATE_ALWAYS_OFF, STATE_AlWAYS_ON, STATE_AlWAYS_ON, STATE_ALWAYS_OFF), got);

        got.clear();
        // A popup given no states reports channel 1 on and the other three as KEEP when nothing is
        // checked.
        new ElectrifyPopup(screen, 4) {
            public void onElectrifyConfirm(SparseArray<ElectrifyState> items) {
                for (int i = 1; i <= 4; i++) got.add(items.get(i));
            }
        }.show(anchor);
        tap(R.id.pop_mode_seletor_rgb_btnConfirm);
        assertEquals("nothing checked", Arrays.asList(STATE_AlWAYS_ON, STATE_KEEP, STATE_KEEP, STATE_KEEP), got);
    }

    static BaseDeviceInfo named(String name) {
        BaseDeviceInfo device = new BaseDeviceInfo();
        device.setName(name);
        return device;
    }

    /** Taps the check box of each row whose device has one of the names. */
    static void tick(String... names) {
        ListView list = view(R.id.uc_pop_group_device_assign_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox row = (CheckBox) list.getAdapter().getView(i, null, list);
            if (Arrays.asList(names).contains(row.getText().toString())) row.performClick();
        }
    }

    @Test
    public void groupMembersAreTickedAndUnticked() {
        BaseDeviceInfo lamp = named("Lamp"), strip = named("Strip"), bulb = named("Bulb");
        List<List<BaseDeviceInfo>> assigned = new ArrayList<>();
        GroupDeviceAssignPopup popup = new GroupDeviceAssignPopup(screen) {
            public void onDevicesAssigned(ArrayList<BaseDeviceInfo> devices) { assigned.add(new ArrayList<>(devices)); }
        };
        popup.setData(new ArrayList<>(Arrays.asList(lamp, strip, bulb)), new DeviceGroup("Hall", new ArrayList<>(Arrays.asList(lamp))));
        popup.show(anchor);
        // Lamp starts in the group, so ticking it removes it, while ticking Bulb adds it; the
        // callback gets only the ticked devices, which here is Bulb alone.
        tick("Lamp", "Bulb");
        tap(R.id.uc_pop_group_device_assign_btnConfirm);
        assertEquals(Arrays.asList(bulb), assigned.get(0));

        popup.setData(new ArrayList<>(Arrays.asList(lamp, strip)), new DeviceGroup("Hall", new ArrayList<>(Arrays.asList(lamp, strip))));
        popup.show(anchor);
        // Both members, ticked again, become unticked, and confirm still calls back with an empty
        // list.
        tick("Lamp", "Strip");
        tap(R.id.uc_pop_group_device_assign_btnConfirm);
        assertEquals("every device unticked", Arrays.asList(), assigned.get(1));
    }

    @Test
    public void aModeIsPickedWithSpeedAndBrightness() {
        ArrayList<ListValueItem> modes = new ArrayList<>(Arrays.asList(
                new ListValueItem(37, "Seven colours"), new ListValueItem(38, "Red fade"), new ListValueItem(39, "Green fade")));
        new ModeFunctionPopup(screen, modes, true, true, true) {
            public void onConfirm(ListValueItem item, float speed) { got.add(item.value + " " + speed + " " + item.brightness); }
        }.show(anchor);
        ListView list = view(R.id.pop_mode_seletor_function_listView);
        // The first mode starts checked; clicking row 2 moves the check to the third mode, whose
        // value is 39.
        assertTrue(modes.get(0).checked);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Speed 75 comes back as 0.75, while brightness 40 stays an integer on the item.
        drag(R.id.pop_mode_seletor_function_seekBarSpeed, 75);
        drag(R.id.sb_light, 40);
        tap(R.id.pop_mode_seletor_function_btnConfirm);
        assertEquals(Arrays.asList("39 0.75 40"), got);
        assertFalse(modes.get(0).checked);
        assertTrue(modes.get(2).checked);
    }

    /** The phone's music library: three songs in the media store. */
    public static class Songs extends ContentProvider {
        /**
         * Each row holds title, artist, path and duration in ms: 65000 shows as 01:05, 125000 as
         * 02:05, and 3725000 as 62:05, because minutes are not folded into hours.
         */
        static final Object[][] ROWS = {{"Alpha", "Ann", "/music/a.mp3", 65000L}, {"Beta", "Ben", "/music/b.mp3", 125000L},
                {"Gamma", "Gus", "/music/c.mp3", 3725000L}};
        public boolean onCreate() { return true; }
        /**
         * Every query gets all three rows, whatever it asks for; MatrixCursor.addRow needs the
         * dialog's projection to have exactly four columns in this order.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : ROWS) cursor.addRow(row);
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    MusicListDialog musicDialog(boolean restore) throws Exception {
        // The chosen songs' names go to got, followed by chosen, so an empty choice still leaves a
        // mark.
        MusicListDialog dialog = new MusicListDialog(screen, musics -> {
            for (Music music : musics) got.add(music.getName());
            got.add("chosen");
        }, restore);
        dialog.show();
        ListView list = dialog.findViewById(R.id.dialog_music_list_lstView);
        // The test waits up to 5 s for the list to become visible before handing the dialog back.
        assertTrue(waitFor(5000, () -> list.getVisibility() == View.VISIBLE));
        return dialog;
    }

    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.uc_music_item_tvMusic_item_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.uc_music_item_tvMmusic_item_singer)).getText() + " "
                + ((TextView) row.findViewById(R.id.uc_music_item_tvMusic_item_time)).getText() + " "
                + ((CheckBox) row.findViewById(R.id.uc_music_item_checkBox1)).isChecked();
    }

    @Test
    public void musicIsListedFromTheMediaStoreWithTheUsersSavedChoice() throws Exception {
        Robolectric.buildContentProvider(Songs.class).create(MediaStore.AUTHORITY);
        // The saved choice is stored under MusicUser= plus the account's AccountUserUniID and
        // matched by url, so with restore true only /music/b.mp3 starts checked.
        AppSettings.getInstance().putString("AccountUserUniID", "u7");
        AppSettings.getInstance().putString("MusicUser=u7", "[{\"url\":\"/music/b.mp3\"}]");
        MusicListDialog dialog = musicDialog(true);
        ListView list = dialog.findViewById(R.id.dialog_music_list_lstView);
        assertEquals("Alpha Ann 01:05 false", row(list, 0));
        assertEquals("Beta Ben 02:05 true", row(list, 1));
        assertEquals("Gamma Gus 62:05 false", row(list, 2));
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.uc_music_item_checkBox1)).performClick();
        dialog.findViewById(R.id.dialog_music_list_Confirm).performClick();
        assertEquals(Arrays.asList("Beta", "Gamma", "chosen"), got);

        got.clear();
        dialog = musicDialog(false);
        // With restore false nothing starts checked; All selects the three songs, Reverse flips
        // them to none, and each change is awaited on the adapter.
        MusicListDialog.MusicAdapter songs = (MusicListDialog.MusicAdapter) ((ListView) dialog.findViewById(R.id.dialog_music_list_lstView)).getAdapter();
        dialog.findViewById(R.id.dialog_music__list_checkBoxAll).performClick();
        assertTrue(waitFor(5000, () -> songs.getSelectedMusics().size() == 3));
        dialog.findViewById(R.id.dialog_music__list_checkBoxReverse).performClick();
        assertTrue(waitFor(5000, () -> songs.getSelectedMusics().isEmpty()));
        dialog.findViewById(R.id.dialog_music_list_Confirm).performClick();
        assertEquals(Arrays.asList("chosen"), got);
    }

    @Test
    public void emptyListsGiveAnEmptyChoiceOrNone() throws Exception {
        // This test registers no provider, and u8 has no saved choice, so the list is empty and
        // confirm still reports an empty choice.
        AppSettings.getInstance().putString("AccountUserUniID", "u8");
        MusicListDialog dialog = musicDialog(true);
        assertEquals(0, ((ListView) dialog.findViewById(R.id.dialog_music_list_lstView)).getAdapter().getCount());
        dialog.findViewById(R.id.dialog_music_list_Confirm).performClick();
        assertEquals(Arrays.asList("chosen"), got);

        // An empty mode list closes on confirm without calling onConfirm, so got keeps only
        // chosen.
        new ModeFunctionPopup(screen, new ArrayList<>(), false) {
            public void onConfirm(ListValueItem item, float speed) { got.add(item); }
        }.show(anchor);
        tap(R.id.pop_mode_seletor_function_btnConfirm);
        assertFalse(window().isShowing());
        assertEquals(Arrays.asList("chosen"), got);
    }

    static RecyclerView palette() {
        RecyclerView palette = view(R.id.recyclerView);
        // Measuring and laying out at 4000x200 makes the RecyclerView bind its swatches, which
        // findViewHolderForAdapterPosition needs.
        palette.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        palette.layout(0, 0, 4000, 200);
        return palette;
    }

    static View swatch(int position) {
        return palette().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void paletteColoursAreAddedEditedAndRemovedFromTheHueBar() {
        new RgbMicSelectorPopup(screen, new int[]{Color.RED, Color.GREEN}) {
            public void onConfirm(int[] colors) { for (int c : colors) got.add(Integer.toHexString(c)); }
        }.show(anchor);
        // The hue bar runs backwards, with progress 359 minus the hue. Here 119 picks hue 240,
        // blue, and the click on position 2, after the two colours, adds it. Then 299 picks hue
        // 60, yellow, which replaces red at position 0, and the long click removes green.
        drag(R.id.sb_color, 359 - 240);
        swatch(2).performClick();
        drag(R.id.sb_color, 359 - 60);
        swatch(0).performClick();
        swatch(1).performLongClick();
        // As ARGB hex, ffffff00 is opaque yellow and ff0000ff is opaque blue.
        tap(R.id.pop_mode_seletor_rgb_btnConfirm);
        assertEquals(Arrays.asList("ffffff00", "ff0000ff"), got);
    }

    @Test
    public void thePaletteHoldsOneToTwentyColours() {
        new RgbMicSelectorPopup(screen, new int[]{Color.RED}) {
            public void onConfirm(int[] colors) { got.add(colors.length); }
        }.show(anchor);
        // A long click on the only colour is refused with str_color_tips2; clicks on positions 1
        // to 19 add colours up to 20, and the click at position 20 is refused with
        // str_color_tips1.
        swatch(0).performLongClick();
        assertEquals(screen.getString(R.string.str_color_tips2), ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 20; i++) swatch(i).performClick();
        assertEquals(screen.getString(R.string.str_color_tips1), ShadowToast.getTextOfLatestToast());
        tap(R.id.pop_mode_seletor_rgb_btnConfirm);
        assertEquals(Arrays.asList(20), got);
    }

    @Test
    public void rgbStepsFromTheGivenColourAndKeepsTheLightHidden() {
        ModeRgbPopup popup = new ModeRgbPopup(screen) {
            public void onColorSelected(int r, int g, int b) { got.add(r + " " + g + " " + b); }
        };
        // The colour 0, 0, 102 is stepped between two taps of color_set_switch: one step up on red
        // gives 1, 0, 102, while the light bar stays GONE as set.
        popup.setColor(Color.rgb(0, 0, 102));
        popup.setLightVisibility(View.GONE);
        popup.show(anchor);
        tap(R.id.color_set_switch);
        tap(R.id.pop_trim_brightness_btnAugmentR);
        tap(R.id.color_set_switch);
        assertEquals(View.GONE, view(R.id.pop_mode_seletor_rgb_seekBarLight).getVisibility());
        tap(R.id.pop_mode_seletor_rgb_btnConfirm);
        assertEquals(Arrays.asList("1 0 102"), got);
    }

    @Test
    public void rgbwColourIsScaledByTheLightBarWithWarmWhite() {
        RgbwSelectorPopup popup = new RgbwSelectorPopup(screen) {
            public void onConfirm(int red, int green, int blue, int warmWhite) { got.add(red + " " + green + " " + blue + " " + warmWhite); }
        };
        popup.setColor(Color.rgb(0, 0, 102));
        popup.show(anchor);
        // Blue 102 puts the light bar at 102/255 = 40%. Dragging the bar to 100 scales blue to
        // 255, warm white at 50% becomes 128 of 255, and one red step adds 1.
        assertEquals("40%", text(R.id.pop_mode_seletor_rgbw_tvLightValue));
        assertEquals("102", text(R.id.pop_trim_brightness_tvB));
        drag(R.id.pop_mode_seletor_rgbw_seekBarLight, 100);
        drag(R.id.pop_mode_seletor_rgbw_seekBarLightWarmWhite, 50);
        tap(R.id.color_set_switch);
        tap(R.id.pop_trim_brightness_btnAugmentR);
        tap(R.id.pop_mode_seletor_rgbw_btnConfirm);
        assertEquals(Arrays.asList("1 0 255 128"), got);
    }

    @Test
    public void trimReportsEachStepLiveAndTheColourOnConfirm() {
        new TrimBrightnessPopup(screen, Color.rgb(10, 20, 254)) {
            public void onColorConfirmed(int r, int g, int b) { got.add("ok " + r + " " + g + " " + b); }
            public void onColorChanged(int r, int g, int b) { got.add(r + " " + g + " " + b); }
        }.show(anchor);
        // Each step reports at once: red goes from 10 to 11, green is dragged to 0, a further
        // green step stays at 0, and blue 254 rises to 255 and stays there on the second step.
        tap(R.id.pop_trim_brightness_btnAugmentR);
        drag(R.id.pop_trim_brightness_seekBarG, 0);
        tap(R.id.pop_trim_brightness_btnDecreaseG);
        tap(R.id.pop_trim_brightness_btnAugmentB);
        tap(R.id.pop_trim_brightness_btnAugmentB);
        assertEquals("255", text(R.id.pop_trim_brightness_tvB));
        tap(R.id.pop_trim_brightness_btnConfirm);
        assertEquals(Arrays.asList("11 20 254", "11 0 254", "11 0 254", "11 0 255", "11 0 255", "ok 11 0 255"), got);
        assertFalse(window().isShowing());
    }

    @Test
    public void wiringTypeIsChosenAndTheLocalModeAlertAnswered() {
        new WiringTypePopup2(screen, 0) {
            public void onTypeSelected(int type) { got.add(type); }
        }.show(anchor);
        // Built with 0, the popup starts with the third radio button checked; tapping item 5 moves
        // the check, and confirm reports 5.
        assertTrue(((android.widget.RadioButton) view(R.id.pop_wiring_type_radioButton3)).isChecked());
        tap(R.id.pop_wiring_type_itemView5);
        assertFalse(((android.widget.RadioButton) view(R.id.pop_wiring_type_radioButton3)).isChecked());
        tap(R.id.pop_wiring_type__btnConfirm);

        WiringTypePopup alert = new WiringTypePopup(screen) {
            public void onCancel() { got.add("cancel"); }
            public void onConfirm() { got.add("confirm"); }
        };
        // The same alert, shown twice, answers confirm and then cancel, each through its own
        // callback.
        alert.show(anchor);
        tap(R.id.pop_wiring_type__btnConfirm);
        alert.show(anchor);
        tap(R.id.pop_wiring_type__btnCancel);
        assertEquals(Arrays.asList(5, "confirm", "cancel"), got);
    }
}
