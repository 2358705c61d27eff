package model;

/**
 * One cell of a home-screen widget: a device (type 1, macAddress is its MAC), a group (type 2,
 * macAddress holds the group id) or a scene (type 3, macAddress holds the scene id).
 */
public class WidgetItem {
    private long id;
    private int widgetId;
    private int type;
    private String macAddress;
    private String name;
    private String imageName;
    private boolean on;
    private boolean online = true;

    /** imageName: the scene's picture (file stem in the pictures folder), or null for its letter. */
    public WidgetItem(int widgetId, int type, String macAddress, String name, String imageName) {
        this.widgetId = widgetId;
        this.type = type;
        this.macAddress = macAddress;
        this.name = name;
        this.imageName = imageName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getType() {
        return type;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public String getImageName() {
        return imageName;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return "WidgetItem{id=" + id + ", widgetId=" + widgetId + ", type=" + type + ", macAddress=" + macAddress
                + ", name=" + name + ", on=" + on + ", online=" + online + "}";
    }
}
