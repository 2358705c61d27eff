/*
 * Holds the App and Storage passed to the constructor. getContext asks the App on every call,
 * while getStorage returns the stored Storage object.
 */
package ble.inject;

import android.content.Context;

import com.welrerio.wifi.Common.App;

import z9.Storage;

public class AppModule {

    private final App app;

    private final Storage storage;

    public AppModule(App app, Storage storage) {
        this.app = app;
        this.storage = storage;
    }

    Context getContext() {
        return app.getContext();
    }

    Storage getStorage() {
        return storage;
    }
}
