package com.sh.sdk.shareinstall.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sh.sdk.shareinstall.StubServer;
import com.sh.sdk.shareinstall.business.utils.StorageInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = new File(System.getProperty("java.io.tmpdir"), "shareinstall-storage");
    private File apk;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        apk = new File(StorageInfo.getStorageDir(), "hello.apk");
        apk.getParentFile().mkdirs();
        apk.delete();
        Files.write(new File(server.folder, "app.apk").toPath(), new byte[5000]);
    }

    private Intent download(String url) throws Exception {
        new ApkDownloader().downloadApk(app, url);
        Intent started = null;
        for (int i = 0; i < 20 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void downloadedApkGoesToTheInstaller() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

        Intent install = download(server.stub.base() + "/files/app.apk");

        assertEquals(5000, apk.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void emptyUrlOrNoPermissionStartsNothing() throws Exception {
        assertNull(download(server.stub.base() + "/files/app.apk"));
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        assertNull(download(""));
        assertFalse(apk.exists());
    }
}
