package app.timer;

import android.util.SparseArray;

import com.welrerio.wifi.ActivitySettingSwitch.ElectrifyState;
import com.welrerio.wifi.COMM.Protocol.CommandPackagePowerOverDuration;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Model.TimerDetailItem;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import model.SymphonyStep;
import timer.TimerGroup;

/**
 * The devices' plain messages: each ends with a checksum byte, the sum of the bytes before it.
 * Queries are "code, A, B, 0F" with the code's high digit in A and B; replies to the clock, timer
 * and power-on queries start 0F and the query's code. The isNewProtocol flags do not change the
 * messages (the frame of a session tells the module generations apart).
 */
public final class CommandBuilder {
    private static final int STATE_LENGTH = 14;

    private CommandBuilder() {
    }

    /** The state query 81 8A 8B, answered by a 14-byte state (DeviceStates.parse). */
    public static byte[] buildQueryCommand() {
        return withChecksum(0x81, 0x8A, 0x8B);
    }

    public static byte[] buildStateQuery(boolean isNewProtocol) {
        return buildQueryCommand();
    }

    /** A digital light's temperature unit: 5C unit 0F cs (0 Celsius, 1 Fahrenheit). */
    public static byte[] buildTemperatureUnitCommand(int unit) {
        return withChecksum(0x5C, unit, 0x0F);
    }

    /** Power on (71 23 0F) or off (71 24 0F); answered, like every command, by the new state. */
    public static byte[] getPowerCommand(boolean on, boolean isNewProtocol) {
        return withChecksum(0x71, on ? 0x23 : 0x24, 0x0F);
    }

    /** Answered by 0F 11 14 yy MM dd hh mm ss weekday 00 cs (12 bytes). */
    public static byte[] buildClockQuery(boolean isNewProtocol) {
        return withChecksum(0x11, 0x1A, 0x1B, 0x0F);
    }

    /**
     * Answered by 0F 22, six timer records, 00, cs; the record length is the device's: 9, 14, 15,
     * 16 or 17 bytes (replies of 58, 88, 94, 100 or 106 bytes).
     */
    public static byte[] buildTimerQuery(boolean isNewProtocol) {
        return withChecksum(0x22, 0x2A, 0x2B, 0x0F);
    }

    /** Answered by 0F 2C, four 13-byte group records, 00, cs (56 bytes). */
    public static byte[] buildTimerGroupQuery(boolean isNewProtocol) {
        return withChecksum(0x2C, 0x2A, 0x2B, 0x0F);
    }

    /** Answered by 0F 32, the power-on state of channels 1-4, cs (7 bytes). */
    public static byte[] buildElectrifyQuery(boolean isNewProtocol) {
        return withChecksum(0x32, 0x3A, 0x3B, 0x0F);
    }

    /** The music-mode state query, answered by 13 bytes that callers take unparsed. */
    public static byte[] buildRawQuery() {
        return withChecksum(0x72, 0x7A, 0x7B, 0x0F);
    }

    /**
     * The settings query 63 12 21, with 0F (F0 for a BLE reply) unless useShortHeader; callers
     * take its reply unparsed.
     */
    public static byte[] buildRawFlagsQuery(boolean useShortHeader, boolean expectBle) {
        return useShortHeader ? withChecksum(0x63, 0x12, 0x21) : withChecksum(0x63, 0x12, 0x21, expectBle ? 0xF0 : 0x0F);
    }

    /**
     * Runs one symphony step on the strip at once (a preview): A1, the step, 0F, cs. A step is 10
     * bytes: effect (1..33), speed (1..100), foreground R G B, background R G B, direction (1 left),
     * section (1 on).
     */
    public static byte[] buildSymphonyPreview(SymphonyStep step) {
        return withChecksum(symphonyMessage(0xA1, Collections.singletonList(step), false));
    }

    /** Keeps a symphony on the device and runs it: A2, the number of steps, the steps, 0F, cs. */
    public static byte[] buildSymphonySteps(List<SymphonyStep> steps) {
        return withChecksum(symphonyMessage(0xA2, steps, true));
    }

    private static int[] symphonyMessage(int code, List<SymphonyStep> steps, boolean counted) {
        int at = counted ? 2 : 1;
        int[] message = new int[at + steps.size() * 10 + 1];
        message[0] = code;
        message[1] = steps.size();
        for (SymphonyStep step : steps) {
            int[] values = {step.getEffectIndex(), step.getSpeed(),
                    step.getForegroundColor() >> 16, step.getForegroundColor() >> 8, step.getForegroundColor(),
                    step.getBackgroundColor() >> 16, step.getBackgroundColor() >> 8, step.getBackgroundColor(),
                    step.getDirection(), step.isSectionEnabled() ? 1 : 0};
            for (int value : values) {
                message[at++] = value & 0xFF;
            }
        }
        message[at] = 0x0F;
        return message;
    }

    /** The sum of the first length bytes, 0..255. */
    public static int checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static byte[] withChecksum(int... values) {
        byte[] message = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            message[i] = (byte) values[i];
        }
        message[values.length] = (byte) checksum(message, values.length);
        return message;
    }

    /**
     * The control screens' messages. Power over a duration: 73 type 23|24 F2 F1 F0 D1 D0 0F cs, the
     * switch to on (23) or off (24) starting after delaySeconds (D1 D0) and fading over fadeTime
     * (F2 F1 F0, in 10 ms).
     */
    public static byte[] buildPowerOverDurationCommand(CommandPackagePowerOverDuration.PowerType type, boolean on,
                                                       int fadeTime, int delaySeconds) {
        return withChecksum(0x73, type.ordinal() + 1, on ? 0x23 : 0x24, (fadeTime >> 16) & 0xFF,
                (fadeTime >> 8) & 0xFF, fadeTime & 0xFF, (delaySeconds >> 8) & 0xFF, delaySeconds & 0xFF, 0x0F);
    }

    /** White light: 35 warm brightness speed 0F cs, warm share and brightness in percent (0-100). */
    public static byte[] buildCctLevelCommand(int warm, int brightness, int speed) {
        return withChecksum(0x35, clamp(warm), clamp(brightness), clamp(speed), 0x0F);
    }

    /** A colour at once: 31 R G B 00 00 F0 0F cs (mask F0: the colour only). */
    public static byte[] buildRgbColorCommand(int color) {
        return withChecksum(0x31, (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, 0, 0, 0xF0, 0x0F);
    }

    /** A colour reached at a speed (0-100): 41 R G B speed 0F cs. */
    public static byte[] buildColorCommand(int color, int speed) {
        return withChecksum(0x41, (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, clamp(speed), 0x0F);
    }

    /** Music mode (0 breathe, 1 gradual, 2 transition, 3 strobe): 62 mode 0F cs. */
    public static byte[] buildMusicModeCommand(int mode) {
        return withChecksum(0x62, mode & 0xFF, 0x0F);
    }

    /**
     * The candle effect: 39 code amplitude brightness speed C1 C2 C3 0F cs, code 7 (colour, C1-C3
     * its R G B), 8 (colour temperature, C1 the warm share in percent) or 9 (dimming), amplitude
     * 1-3, brightness and speed in percent.
     */
    public static byte[] buildCandleCommand(int candleCode, int amplitude, int brightness, int speed, boolean rgbMode,
                                            int cct) {
        return withChecksum(0x39, candleCode, amplitude, clamp(brightness), clamp(speed),
                rgbMode ? (cct >> 16) & 0xFF : clamp(cct), rgbMode ? (cct >> 8) & 0xFF : 0, rgbMode ? cct & 0xFF : 0, 0x0F);
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    /**
     * A static colourful preset on a wired strip: 59, 01 gradual or 02 pure, the beads lit (two
     * bytes, high first), the count of colours, each as R G B and its position (0..1 as 0..255),
     * 0F, cs.
     */
    public static byte[] getStaticColorfulCommand(StaticColorful colorful, boolean isNewProtocol) {
        ArrayList<StaticColorfulColor> colors = colorful.getColors();
        int[] values = new int[6 + colors.size() * 4];
        values[0] = 0x59;
        values[1] = colorful.isGradual() ? 0x01 : 0x02;
        values[2] = (colorful.getLength() >> 8) & 0xFF;
        values[3] = colorful.getLength() & 0xFF;
        values[4] = colors.size();
        for (int i = 0; i < colors.size(); i++) {
            int color = colors.get(i).getColor();
            values[5 + i * 4] = (color >> 16) & 0xFF;
            values[6 + i * 4] = (color >> 8) & 0xFF;
            values[7 + i * 4] = color & 0xFF;
            values[8 + i * 4] = Math.round(colors.get(i).getPosition() * 255);
        }
        values[values.length - 1] = 0x0F;
        return withChecksum(values);
    }

    /** The parsers of the replies; each returns null for a short, foreign or wrongly summed reply. */
    public static class DeviceStates {
        /**
         * The 14-byte state reply (81, type, power, mode, run mode, speed, R, G, B, warm white,
         * version, cold white, colour mode, checksum). The layout is the same whether the reply
         * came over the LAN or through the cloud (fromCloud).
         */
        public static DeviceState parse(byte[] data, boolean fromCloud) {
            if (data == null || data.length < STATE_LENGTH || data[0] != (byte) 0x81 || !summed(data, STATE_LENGTH)) {
                return null;
            }
            return new DeviceState(data);
        }

        /** The device's clock: 0F 11 14 yy MM dd hh mm ss weekday 00 cs. */
        public static Calendar parseClock(byte[] data) {
            if (!isReply(data, 0x11, 12)) {
                return null;
            }
            Calendar clock = Calendar.getInstance();
            clock.clear();
            clock.set(2000 + data[3], data[4] - 1, data[5], data[6], data[7], data[8]);
            return clock;
        }

        public static ArrayList<TimerDetailItem> parseTimerList(byte[] data) {
            return parseTimers(data, 14);
        }

        public static ArrayList<TimerDetailItem> parseTimers88(byte[] data) {
            return parseTimers(data, 14);
        }

        public static ArrayList<TimerDetailItem> parseTimers58(byte[] data) {
            return parseTimers(data, 9);
        }

        public static ArrayList<TimerDetailItem> parseTimers94(byte[] data) {
            return parseTimers(data, 15);
        }

        /** The 100-byte timers reply of sockets. */
        public static ArrayList<TimerDetailItem> parseTimers100(byte[] data) {
            return parseTimers(data, 16);
        }

        public static ArrayList<TimerDetailItem> parseTimers106(byte[] data) {
            return parseTimers(data, 17);
        }

        private static ArrayList<TimerDetailItem> parseTimers(byte[] data, int recordLength) {
            if (!isReply(data, 0x22, 4 + 6 * recordLength)) {
                return null;
            }
            ArrayList<TimerDetailItem> timers = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                timers.add(new TimerDetailItem(data[2 + i * recordLength] == (byte) 0xF0));
            }
            return timers;
        }

        public static ArrayList<TimerGroup> parseTimerGroups(byte[] data) {
            if (!isReply(data, 0x2C, 56)) {
                return null;
            }
            ArrayList<TimerGroup> groups = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                groups.add(new TimerGroup());
            }
            return groups;
        }

        /** Channels 1-4: 0F always on, FF always off, anything else keeps the last state. */
        public static SparseArray<ElectrifyState> parseElectrifyStates(byte[] data) {
            if (!isReply(data, 0x32, 7)) {
                return null;
            }
            SparseArray<ElectrifyState> states = new SparseArray<>();
            for (int channel = 1; channel <= 4; channel++) {
                int value = data[1 + channel] & 0xFF;
                states.put(channel, value == 0x0F ? ElectrifyState.STATE_AlWAYS_ON
                        : value == 0xFF ? ElectrifyState.STATE_ALWAYS_OFF : ElectrifyState.STATE_KEEP);
            }
            return states;
        }

        private static boolean isReply(byte[] data, int code, int length) {
            return data != null && data.length >= length && data[0] == 0x0F && data[1] == (byte) code && summed(data, length);
        }

        private static boolean summed(byte[] data, int length) {
            return (byte) checksum(data, length - 1) == data[length - 1];
        }
    }
}
