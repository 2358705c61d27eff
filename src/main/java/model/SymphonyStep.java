package model;

import android.graphics.Color;

/**
 * One step of a symphony (an LED-strip effect sequence): an effect of the catalogue (1-based
 * index, SymphonyItemEditPopup2.getEffect), its speed 1..100, two colours, a direction (1 left,
 * anything else right) and whether the effect runs per section of the strip. The static tables
 * say which of these settings an effect uses.
 */
public class SymphonyStep {
    /** Effects that take a colour of their own (constructor colours and single-colour effects). */
    private static final int[] FOREGROUND = {1, 2, 3, 4, 5, 6, 13, 14, 15, 16, 17, 18, 19, 25, 26, 27, 28, 29, 30, 31, 32};
    /** Effects drawn against a second colour: those that start with a blue background. */
    private static final int[] BACKGROUND = {1, 2, 4, 25, 31, 32};
    /** Effects that move along the strip. */
    private static final int[] DIRECTION = {3, 7, 15, 16, 20, 24, 25, 26, 27, 28, 29, 32};
    /** Moving effects that can run on each section of the strip on its own. */
    private static final int[] SECTION = {3, 7, 15, 16, 27, 29};

    private int index;
    private int effectIndex;
    private int speed = 50;
    private int foregroundColor = Color.WHITE;
    private int backgroundColor = Color.BLACK;
    private int direction;
    private boolean sectionEnabled;

    /** withDefaults: the first effect (white on blue); else no effect chosen yet. */
    public SymphonyStep(boolean withDefaults) {
        if (withDefaults) {
            effectIndex = 1;
            backgroundColor = Color.BLUE;
        }
    }

    public static boolean hasForegroundColor(int effectIndex) {
        return contains(FOREGROUND, effectIndex);
    }

    public static boolean hasBackgroundColor(int effectIndex) {
        return contains(BACKGROUND, effectIndex);
    }

    public static boolean hasDirection(int effectIndex) {
        return contains(DIRECTION, effectIndex);
    }

    public static boolean hasSection(int effectIndex) {
        return contains(SECTION, effectIndex);
    }

    private static boolean contains(int[] table, int effectIndex) {
        for (int value : table) {
            if (value == effectIndex) {
                return true;
            }
        }
        return false;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isSectionEnabled() {
        return sectionEnabled;
    }

    public void setSectionEnabled(boolean sectionEnabled) {
        this.sectionEnabled = sectionEnabled;
    }
}
