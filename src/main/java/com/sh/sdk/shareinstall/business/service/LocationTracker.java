/*
 * Obtains a one-off device position and serves it as JSON. start checks both location permissions,
 * prefers the gps provider over network, records the last known location and requests a single
 * update. When the fix arrives, the listener calls stop, which releases the listener and manager,
 * and then stores the fix's coordinates. getLocationJson prefers those coordinates, falls back to
 * the last known location, and returns an empty string when neither exists.
 */
package com.sh.sdk.shareinstall.business.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.business.utils.Logger;

import java.util.List;

import org.json.JSONObject;

public class LocationTracker {
    private static final String TAG = "b";
    private static LocationTracker instance;
    private Context context;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Captured on each start and used only as a fallback when no fix has set latitude and
     * longitude.
     */
    private Location lastLocation;
    /**
     * Boxed so that null means no position yet; once set, these values persist until a new fix
     * overwrites them.
     */
    private Double longitude;
    private Double latitude;

    public static LocationTracker getInstance() {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                }
            }
        }

        return instance;
    }

    public synchronized void start(Context context) {
        if (ValidityChecker.isEmpty(context)) {
            return;
        }

        this.context = context;

        boolean fine = DeviceInfo.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        // Coarse is checked only when fine is granted; missing either permission makes start
        // return without touching the manager.
        boolean coarse = fine && DeviceInfo.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        if (!fine || !coarse) {
            return;
        }

        // stop nulls the manager, so it is fetched again on the first start after a completed fix.
        if (ValidityChecker.isEmpty(locationManager)) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        String provider = findProvider();
        if (ValidityChecker.isEmpty(provider)) {
            return;
        }

        // Reuses the stored listener if one exists, so repeated starts before a fix register the
        // same listener object.
        LocationListener locationListener = createLocationListener();
        if (ValidityChecker.isEmpty(locationListener)) {
            return;
        }

        try {
            lastLocation = locationManager.getLastKnownLocation(provider);
            // Failures from either call, such as a SecurityException, are logged and leave earlier
            // coordinates in place.
            locationManager.requestSingleUpdate(provider, locationListener, null);
        } catch (Exception exp) {
            Logger.error(exp.getMessage());
        }
    }

    private synchronized String findProvider() {
        if (locationManager == null) {
            return null;
        }
        List<String> providers = locationManager.getProviders(true);
        if (providers == null) {
            return null;
        }
        // When both are enabled, gps wins; null is returned when neither gps nor network is
        // enabled, even if other providers are.
        if (providers.contains("gps")) {
            return "gps";
        } else if (providers.contains("network")) {
            return "network";
        }
        return null;
    }

    private synchronized LocationListener createLocationListener() {
        if (!ValidityChecker.isEmpty(locationListener)) {
            return locationListener;
        }

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // a single fix is enough, stop listening
                stop();
                Logger.debug(TAG, "onLocationChanged: " + location);
                // A null location leaves the earlier coordinates unchanged.
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }

            @Override
            public void onProviderDisabled(String s) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }
        };

        return locationListener;
    }

    /**
     * Nulling both fields after removing updates makes the next start create a new listener and
     * fetch the manager again; returns early if either is already null.
     */
    public synchronized void stop() {
        if (locationManager == null) {
            return;
        }

        if (locationListener == null) {
            return;
        }

        locationManager.removeUpdates(locationListener);

        locationListener = null;
        locationManager = null;
    }

    public synchronized String getLocationJson() {
        // fall back to the last known location when no update has arrived yet
        if (latitude == null || longitude == null) {
            if (lastLocation == null) {
                return "";
            }
            // Copying into the fields means later calls keep returning this position, even if a
            // newer last-known location is captured, until a fix overwrites it.
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }

        JSONObject locationObj = new JSONObject();
        // For coordinates 31.2 and 121.5 the result is {"lat":31.2,"lng":121.5}; if put fails, the
        // error is logged and the partly filled object is returned.
        try {
            locationObj.put("lat", latitude);
            locationObj.put("lng", longitude);
        } catch (Exception exp) {
            Logger.error(exp.getMessage());
        }
        return locationObj.toString();
    }
}
