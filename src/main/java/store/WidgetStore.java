package store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.Common.App;

import java.util.ArrayList;

import model.WidgetItem;
import net.JsonParser;

/**
 * The items of each home-screen widget, in the order they were added (the grid's order), kept as
 * JSON in the app's storage so that they outlive the process.
 */
public class WidgetStore {
    private static final String ITEMS = "items";
    private static final String NEXT_ID = "nextId";

    private final SharedPreferences preferences;

    private WidgetStore(Context context) {
        preferences = context.getSharedPreferences("WidgetStore", Context.MODE_PRIVATE);
    }

    /** A view of the running App's store (it keeps no state of its own). */
    public static WidgetStore getInstance() {
        return new WidgetStore(App.getContext());
    }

    /** The widget's items, as the widget configuration screen added them. */
    public ArrayList<WidgetItem> getItems(int widgetId) {
        ArrayList<WidgetItem> items = new ArrayList<>();
        for (WidgetItem item : load()) {
            if (item.getWidgetId() == widgetId) items.add(item);
        }
        return items;
    }

    public WidgetItem findById(long id) {
        for (WidgetItem item : load()) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    /** Adds an item at the end of its widget's grid and gives it its id. */
    public void add(WidgetItem item) {
        long id = preferences.getLong(NEXT_ID, 1);
        item.setId(id);
        ArrayList<WidgetItem> items = load();
        items.add(item);
        preferences.edit().putLong(NEXT_ID, id + 1).putString(ITEMS, JsonParser.instance().toJson(items)).apply();
    }

    /** Saves the item's state in place; an item no longer stored (its widget removed) stays out. */
    public void update(WidgetItem item) {
        ArrayList<WidgetItem> items = load();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                items.set(i, item);
                save(items);
                return;
            }
        }
    }

    public void removeWidget(int widgetId) {
        ArrayList<WidgetItem> kept = new ArrayList<>();
        for (WidgetItem item : load()) {
            if (item.getWidgetId() != widgetId) kept.add(item);
        }
        save(kept);
    }

    private ArrayList<WidgetItem> load() {
        return JsonParser.instance().fromJson(preferences.getString(ITEMS, "[]"), new TypeToken<ArrayList<WidgetItem>>() {
        }.getType());
    }

    private void save(ArrayList<WidgetItem> items) {
        preferences.edit().putString(ITEMS, JsonParser.instance().toJson(items)).apply();
    }
}
