package com.sh.sdk.shareinstall.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void resumedActivityIsOnTopUntilPausedAndListenerHearsIt() {
        final List<String> heard = new ArrayList<String>();
        ActivityTracker.setListener(new ActivityTracker.ActivityListener() {
            @Override
            public void onResumed(WeakReference<Activity> topActivityRef) {
                heard.add("resumed " + topActivityRef.get().hashCode());
            }

            @Override
            public void onDestroyed(WeakReference<Activity> topActivityRef) {
                heard.add("destroyed " + topActivityRef.get().hashCode());
            }
        });
        ActivityTracker.registerLifecycle(RuntimeEnvironment.getApplication());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        assertSame(activity, ActivityTracker.getTopActivity());
        assertTrue(ActivityTracker.isResumed());

        controller.pause();
        assertNull(ActivityTracker.getTopActivity());
        controller.stop().destroy();
        ActivityTracker.setListener(null);

        int id = activity.hashCode();
        assertEquals("[resumed " + id + ", destroyed " + id + "]", heard.toString());
    }
}
