/*
 * Holds one colour entry as three plain fields and carries it between Android components through a
 * Parcel. CREATOR rebuilds an entry with the Parcel constructor, which reads the values back in
 * the order writeToParcel writes them. The index is fixed once the entry is built, while the
 * colour and position have setters.
 */
package com.welrerio.wifi.Model.colorful;

import android.os.Parcel;
import android.os.Parcelable;

/** One colour of a colourful preset: its place in the list, the colour and where it sits on the strip (0..1). */
public class StaticColorfulColor implements Parcelable {
    private int index;
    private int color;
    private float position;

    public StaticColorfulColor(int index, int color, float position) {
        this.index = index;
        this.color = color;
        this.position = position;
    }

    /**
     * Reads the index, then the colour, then the position. This order must stay in step with
     * writeToParcel, or the values come back in the wrong fields.
     */
    protected StaticColorfulColor(Parcel in) {
        this(in.readInt(), in.readInt(), in.readFloat());
    }

    public int getIndex() {
        return index;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(color);
        dest.writeFloat(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StaticColorfulColor> CREATOR = new Creator<StaticColorfulColor>() {
        @Override
        public StaticColorfulColor createFromParcel(Parcel in) {
            return new StaticColorfulColor(in);
        }

        @Override
        public StaticColorfulColor[] newArray(int size) {
            return new StaticColorfulColor[size];
        }
    };
}
