package com.sh.sdk.shareinstall.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh.sdk.shareinstall.R;
import com.sh.sdk.shareinstall.StubServer;
import com.sh.sdk.shareinstall.business.utils.PrefsStore;
import com.sh.sdk.shareinstall.core.ShareInstallManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void show(String maker, String openMode) {
        ShadowBuild.setManufacturer(maker);
        NotificationHelper.getInstance().showNotification(app, "Title", "Text", openMode,
                "https://example.com/news", "com.example.browser", "com.example.browser.Main",
                "1700000000", "g1", "t1", "touch");
    }

    private Notification latest() {
        List<Notification> all = notifications.getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void notificationHasTheBrandsIconTextAndExtras() {
        show("Xiaomi", "1");
        Notification xiaomi = latest();
        show("HUAWEI", "1");

        assertEquals(R.mipmap.si_xiaomi, xiaomi.getSmallIcon().getResId());
        assertEquals(R.mipmap.si_huawei, latest().getSmallIcon().getResId());
        assertEquals("Title", xiaomi.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", xiaomi.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent click = shadowOf(xiaomi.contentIntent).getSavedIntent();
        assertEquals("https://example.com/news", click.getStringExtra("extra_open_url"));
        assertEquals("t1", click.getStringExtra("extra_taskid"));
    }

    private View showWithIcon(String imageUrl) throws Exception {
        NotificationHelper.getInstance().showNotificationWithIcon(app, "Title", "Subtitle", imageUrl,
                "1", "https://example.com/news", "", "", "", "", "", "");
        for (int i = 0; i < 50 && notifications.size() == 0; i++) {
            Thread.sleep(100);
        }
        Notification notification = latest();
        assertEquals(R.layout.si_remote_notification, notification.contentView.getLayoutId());
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Title", ((TextView) view.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Subtitle", ((TextView) view.findViewById(R.id.text_subtitle)).getText().toString());
        return view.findViewById(R.id.image);
    }

    @Test
    public void iconFromTheServerShowsInTheCustomLayout() throws Exception {
        Files.copy(new File("src/main/res/mipmap/si_vivo.png").toPath(), new File(server.folder, "icon.png").toPath());

        ImageView image = (ImageView) showWithIcon(server.stub.base() + "/files/icon.png");

        assertEquals(0xff415fff, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void failingImageUrlKeepsTheDefaultIcon() throws Exception {
        ImageView image = (ImageView) showWithIcon(server.stub.base() + "/files/missing.png");

        assertEquals(0xffff6900, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void clickOpensTheUrlCancelsRecordsAndReports() throws Exception {
        ReflectionHelpers.setStaticField(NotificationReceiverRegistrar.class, "instance", null);
        ShareInstallManager.getInstance().init(app);
        show("Xiaomi", "2");

        latest().contentIntent.send();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
        assertEquals("com.example.browser.Main", started.getComponent().getClassName());
        assertEquals(0, notifications.size());
        assertTrue(PrefsStore.get(app, "last_open", 0L) > 0);
        String click = server.awaitReports("click").get(0);
        assertTrue(click, click.contains("\"click_type\":\"2\"") && click.contains("\"taskid\":\"t1\""));

        // A click that names only the target class opens it.
        NotificationHelper.getInstance().showNotification(app, "Title", "Text", "2", null,
                "com.example.browser", "com.example.browser.Main", "", "", "", "");
        latest().contentIntent.send();
        ShadowLooper.idleMainLooper();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.browser.Main", started.getComponent().getClassName());
        assertNull(started.getData());

        app.sendBroadcast(new Intent("shareinstall_notification").putExtra("extra_open_url", "https://example.com"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelRemovesTheNotification() {
        show("vivo", "1");

        NotificationHelper.getInstance().cancel(app, notifications.getActiveNotifications()[0].getId());

        assertEquals(0, notifications.size());
    }
}
