package com.sh.sdk.shareinstall.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sh.sdk.shareinstall.StubServer;
import com.sh.sdk.shareinstall.business.service.ActivityTracker;
import com.sh.sdk.shareinstall.business.service.NotificationReceiverRegistrar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareInstallManagerTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void initKeepsContextTracksActivitiesRegistersReceiverAndBeats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: the receiver is registered once per process
        ReflectionHelpers.setStaticField(NotificationReceiverRegistrar.class, "instance", null);
        ShareInstallManager.getInstance().init(app);

        assertSame(app.getApplicationContext(), ShareInstallManager.getInstance().getContext());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityTracker.getTopActivity());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("shareinstall_notification")).size());
        assertFalse(server.awaitReports("heartbeat").isEmpty());
    }
}
