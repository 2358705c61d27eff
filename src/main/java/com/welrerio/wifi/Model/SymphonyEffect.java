package com.welrerio.wifi.Model;

/** One effect of the symphony catalogue: its number, its name and which colours it takes. */
public class SymphonyEffect {
    /** The colour rows an effect's step shows, and how they are labelled. */
    public enum UIType {
        UIType_ForegroundColor_BackgroundColor, UIType_StartColor_EndColor, UIType_FirstColor_SecondColor,
        UIType_Only_ForegroundColor, UIType_Only_BackgroundColor, IType_NoColor
    }

    public int id;
    public String name;
    public UIType uiType;

    public SymphonyEffect(int id, String name, UIType uiType) {
        this.id = id;
        this.name = name;
        this.uiType = uiType;
    }
}
