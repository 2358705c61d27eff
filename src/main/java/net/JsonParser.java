package net;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** The app's JSON writer and reader (Gson, null fields left out). */
public class JsonParser {
    private static final JsonParser INSTANCE = new JsonParser();
    private final Gson gson = new Gson();

    public static JsonParser instance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /** For generic types, e.g. a list: new TypeToken<ArrayList<X>>() { }.getType(). */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
