/*
 * Reads the phone's last known location, trying GPS first and the network provider second. When
 * one exists, it returns the coordinates to the caller with RESULT_OK and finishes. Otherwise it
 * stays open, showing a note in a plain TextView, and sets no result.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.List;

/**
 * Finds where the phone is: returns Latitude, Longitude and NearbyName (the place the geocoder
 * names, if any) from the phone's last known location, or says that there is none.
 */
public class ActivityFindLocation extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        setContentView(text);
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        try {
            // Without location permission getLastKnownLocation throws SecurityException; it is
            // caught so the screen falls through to the none note.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ignored) {
        }
        if (location == null) {
            text.setText(R.string.find_location_none);
            return;
        }
        Intent result = new Intent();
        result.putExtra("Latitude", location.getLatitude());
        result.putExtra("Longitude", location.getLongitude());
        try {
            // At most one address is requested. An IOException or an empty answer leaves
            // NearbyName out while the coordinates are still returned, and getLocality may itself
            // put null there.
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) result.putExtra("NearbyName", addresses.get(0).getLocality());
        } catch (IOException ignored) {
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
