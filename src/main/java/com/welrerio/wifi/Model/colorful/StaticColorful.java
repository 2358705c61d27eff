/*
 * The public constructor copies the colour list and leaves id and length at zero until they are
 * set. The parcel constructor reads id, gradual flag, length and colours in the order
 * writeToParcel writes them, so the two must change together. colorAt finds the nearest stops at
 * or below and above a position.
 */
package com.welrerio.wifi.Model.colorful;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A static colourful preset for a wired strip: its colours at their positions along the strip,
 * blended (gradual) or each filling its part (pure), over the first length beads of the strip
 * (ActivityStaticColorfulSetting starts it at the whole strip). Saved as JSON by
 * StaticColorfulViewModel, sent by CommandBuilder.getStaticColorfulCommand.
 */
public class StaticColorful implements Parcelable {
    private long id;
    private boolean gradual;
    private int length;
    /**
     * Created here because the parcel constructor fills it in place with readTypedList.
     */
    private ArrayList<StaticColorfulColor> colors = new ArrayList<>();

    public StaticColorful(boolean gradual, List<StaticColorfulColor> colors) {
        this.gradual = gradual;
        this.colors = new ArrayList<>(colors);
    }

    protected StaticColorful(Parcel in) {
        id = in.readLong();
        gradual = in.readByte() != 0;
        length = in.readInt();
        in.readTypedList(colors, StaticColorfulColor.CREATOR);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isGradual() {
        return gradual;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public ArrayList<StaticColorfulColor> getColors() {
        // Returns the live list, so changes made through it change the preset.
        return colors;
    }

    /** The preset's colour at a place on it (0..1): blended between its neighbours when gradual. */
    public int colorAt(float position) {
        StaticColorfulColor before = null;
        StaticColorfulColor after = null;
        for (StaticColorfulColor color : colors) {
            // With >=, a later stop at the same position replaces an earlier one, while the strict
            // < below keeps the first stop among ties.
            if (color.getPosition() <= position && (before == null || color.getPosition() >= before.getPosition())) {
                before = color;
            }
            if (color.getPosition() > position && (after == null || color.getPosition() < after.getPosition())) {
                after = color;
            }
        }
        // When no stop lies at or below the position, the first stop above is used, or black if
        // the list is empty.
        if (before == null) {
            return after == null ? Color.BLACK : after.getColor();
        }
        // Pure mode, or a position past the last stop, keeps the lower stop's colour.
        if (!gradual || after == null) {
            return before.getColor();
        }
        // The upper stop lies strictly above the position and the lower one at or below it, so the
        // divisor is never zero. Example: red (255,0,0) at 0.2 and blue (0,0,255) at 0.6, position
        // 0.3: t = 0.25, giving (191,0,64).
        float t = (position - before.getPosition()) / (after.getPosition() - before.getPosition());
        int from = before.getColor();
        int to = after.getColor();
        return Color.rgb(blend(Color.red(from), Color.red(to), t), blend(Color.green(from), Color.green(to), t),
                blend(Color.blue(from), Color.blue(to), t));
    }

    private static int blend(int from, int to, float t) {
        // Rounds to the nearest channel value; Color.rgb makes the result opaque.
        return Math.round(from + (to - from) * t);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (gradual ? 1 : 0));
        dest.writeInt(length);
        dest.writeTypedList(colors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StaticColorful> CREATOR = new Creator<StaticColorful>() {
        @Override
        public StaticColorful createFromParcel(Parcel in) {
            return new StaticColorful(in);
        }

        @Override
        public StaticColorful[] newArray(int size) {
            return new StaticColorful[size];
        }
    };
}
