package com.welrerio.wifi.Model.PreventConfusionModels;

/** A song of the phone's music library (MusicLoader); its url tells it apart. */
public class Music {
    private String name;
    private String singer;
    private String url;
    private long time;
    private boolean selected;

    public Music(String name, String singer, String url, long time) {
        this.name = name;
        this.singer = singer;
        this.url = url;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public String getUrl() {
        return url;
    }

    /** The length in milliseconds. */
    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
