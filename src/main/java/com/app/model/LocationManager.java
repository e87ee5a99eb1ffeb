/*
 * Picks the newest last known fix among the enabled providers and hands its latitude and longitude
 * to the callback synchronously, on the calling thread. No new fix is requested.
 */
package com.app.model;

import android.content.Context;
import android.location.Location;

import com.app.controller.DataCallback;

/**
 * 定位:回调设备最后已知的经纬度,没有时回调null
 */
public class LocationManager {
    private android.location.LocationManager manager;

    public LocationManager(Context context) {
        manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocation(DataCallback<double[]> callback) {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The fix taken latest wins, whatever its provider or accuracy.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        callback.dataCallback(best == null ? null : new double[]{best.getLatitude(), best.getLongitude()});
    }
}
