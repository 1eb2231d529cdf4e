package com.sh.sdk.shareinstall.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sh.sdk.shareinstall.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final File apk = new File(app.getFilesDir(), "hello.apk");

    @Before
    public void setUp() throws Exception {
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

        // A server that sends no content length (chunked) still leads to the installer.
        apk.delete();
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[3000]);
            exchange.close();
        });
        chunked.start();
        try {
            assertNotNull(download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/app.apk"));
            assertEquals(3000, apk.length());
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void emptyUrlOrNoPermissionStartsNothing() throws Exception {
        assertNull(download(server.stub.base() + "/files/app.apk"));
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        assertNull(download(""));
        assertFalse(apk.exists());
    }
}
