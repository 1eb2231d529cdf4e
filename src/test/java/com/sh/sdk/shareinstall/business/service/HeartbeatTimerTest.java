package com.sh.sdk.shareinstall.business.service;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.sh.sdk.shareinstall.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTimerTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void firstHeartbeatCarriesTheDeviceInfoAtOnce() throws Exception {
        HeartbeatTimer.getInstance().schedule(RuntimeEnvironment.getApplication());

        String beat = server.awaitReports("heartbeat").get(0);
        assertTrue(beat, beat.contains("\"application_id\":\"com.sh.sdk.shareinstall\""));
        assertTrue(beat, beat.contains("\"device\":\"" + Build.MODEL + "\""));
        assertTrue(beat, beat.contains("\"os_version\":\"" + Build.VERSION.RELEASE + "\""));
        assertTrue(beat, beat.contains("\"last_open\":") && beat.contains("\"location\":"));
    }
}
