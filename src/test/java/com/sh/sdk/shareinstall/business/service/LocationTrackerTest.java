package com.sh.sdk.shareinstall.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(LocationTracker.class, "instance", null);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void fixFromGpsGivesLatAndLng() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        LocationTracker.getInstance().start(app);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        locations.simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertEquals("{\"lat\":31.5,\"lng\":121.25}", LocationTracker.getInstance().getLocationJson());
    }

    @Test
    public void withoutPermissionNothingIsAsked() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationTracker.getInstance().start(app);

        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals("", LocationTracker.getInstance().getLocationJson());
    }
}
