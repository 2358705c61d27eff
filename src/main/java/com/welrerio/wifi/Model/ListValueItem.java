package com.welrerio.wifi.Model;

/** One entry of a list to pick from: the value the picker hands back and the label it shows. */
public class ListValueItem {
    public int value;
    public String label;
    public Object extra;
    /** Marked as the current choice. */
    public boolean checked;
    /** The brightness picked with the item (ModeFunctionPopup's light bar, 0..100). */
    public int brightness;

    public ListValueItem(int value, String label) {
        this(value, label, null);
    }

    public ListValueItem(int value, String label, Object extra) {
        this.value = value;
        this.label = label;
        this.extra = extra;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
