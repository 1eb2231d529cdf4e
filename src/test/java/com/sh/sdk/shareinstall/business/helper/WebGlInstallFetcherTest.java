package com.sh.sdk.shareinstall.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.sh.sdk.shareinstall.StubServer;
import com.sh.sdk.shareinstall.business.utils.CodeEncoder;
import com.sh.sdk.shareinstall.business.utils.PrefsStore;
import com.sh.sdk.shareinstall.core.ResultCallback;
import com.sh.sdk.shareinstall.core.ShareInstallManager;
import com.sh.sdk.shareinstall.listener.AppGetInstallListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebGlInstallFetcherTest {
    private static final String INSTALL_URL = "https://app.sdk-service.example/app/install";
    private static final String PARAMS = "room=42";

    @Rule
    public StubServer server = new StubServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private final CompletableFuture<String> installed = new CompletableFuture<String>();
    private final AppGetInstallListener listener = new AppGetInstallListener() {
        @Override
        public void onGetInstallFinish(String code) {
            installed.complete(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        ShareInstallManager.getInstance().init(app);
        app.getApplicationInfo().sourceDir = apk(null).getPath();
    }

    /**
     * A zip, with an APK Signing Block holding the channel pair when channelJson is given.
     */
    private File apk(String channelJson) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("classes.dex"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        byte[] bytes = zip.toByteArray();
        int eocd = bytes.length - 22;
        int centralDir = ByteBuffer.wrap(bytes, eocd + 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] block = new byte[0];
        if (channelJson != null) {
            byte[] value = channelJson.getBytes("UTF-8");
            ByteBuffer buffer = ByteBuffer.allocate(8 + 12 + value.length + 24).order(ByteOrder.LITTLE_ENDIAN);
            long size = buffer.capacity() - 8;
            buffer.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value);
            buffer.putLong(size).put("APK Sig Block 42".getBytes("US-ASCII"));
            block = buffer.array();
        }
        ByteBuffer.wrap(bytes, eocd + 16, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(centralDir + block.length);
        File file = File.createTempFile("app", ".apk");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes, 0, centralDir);
        fos.write(block);
        fos.write(bytes, centralDir, bytes.length - centralDir);
        fos.close();
        return file;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void fetch() {
        new WebGlInstallFetcher().fetchInstall(app, StubServer.APP_KEY, INSTALL_URL, listener);
    }

    private String reportType() throws Exception {
        List<String> reports = server.awaitReports("install");
        assertTrue(reports.toString(), reports.get(0).contains("\"params\":\"" + PARAMS + "\""));
        return reports.get(0).replaceAll(".*\"type\":\"([^\"]*)\".*", "$1");
    }

    /**
     * The bridge that the page of the toast's GetWebGLInfo calls.
     */
    private GetWebGLInfo.WebGLBridge page() {
        ShadowLooper.idleMainLooper();
        return (GetWebGLInfo.WebGLBridge) shadowOf((GetWebGLInfo) ShadowToast.getLatestToast().getView())
                .getJavascriptInterface("shareinstall");
    }

    @Test
    public void channelBlockOfTheApkGivesItsParams() throws Exception {
        String code = CodeEncoder.encode(PARAMS);
        app.getApplicationInfo().sourceDir = apk("{\"channel\":\"c1\",\"shareInstallCode\":\"" + code + "\"}").getPath();

        fetch();

        assertEquals(PARAMS, installed.get(5, TimeUnit.SECONDS));
        assertEquals("apk", reportType());
    }

    @Test
    public void apkWithoutBlockFallsToClipboardWhichIsEmptiedAndStored() throws Exception {
        clipboard().setPrimaryClip(ClipData.newPlainText("", "shareinstall:" + CodeEncoder.encode(PARAMS)));

        fetch();

        assertEquals(PARAMS, installed.get(5, TimeUnit.SECONDS));
        assertEquals("clipboard", reportType());
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(CodeEncoder.encode(PARAMS), PrefsStore.get(app, "clip_params", ""));
        assertTrue(PrefsStore.get(app, "clip_time", 0L) > 0);
    }

    @Test
    public void storedClipboardParamsAreReusedForTwoHours() throws Exception {
        PrefsStore.put(app, "clip_params", CodeEncoder.encode(PARAMS));
        PrefsStore.put(app, "clip_time", System.currentTimeMillis() - 60 * 60 * 1000);

        fetch();

        assertEquals(PARAMS, installed.get(5, TimeUnit.SECONDS));
        assertEquals("clipboard", reportType());
    }

    @Test
    public void olderClipboardParamsGoOnToTheFingerprint() {
        PrefsStore.put(app, "clip_params", CodeEncoder.encode(PARAMS));
        PrefsStore.put(app, "clip_time", System.currentTimeMillis() - 3 * 60 * 60 * 1000);

        fetch();

        assertTrue(ShadowToast.getLatestToast().getView() instanceof GetWebGLInfo);
        assertFalse(installed.isDone());
    }

    @Test
    public void fingerprintOfThePageMatchesAVisit() throws Exception {
        server.visit(app, "Vendor", "Renderer", PARAMS);

        fetch();
        page().onWebGLInfo(CodeEncoder.encode("Vendor"), CodeEncoder.encode("Renderer"));

        assertEquals(PARAMS, installed.get(5, TimeUnit.SECONDS));
        assertEquals("collision", reportType());
        assertEquals(CodeEncoder.encode("Vendor"), PrefsStore.get(app, "webgl_gv", ""));
    }

    @Test
    public void pageWithoutWebGlGivesEmptyParams() throws Exception {
        fetch();
        page().onWebGLError();

        assertEquals("", installed.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void fetchWithCallbackDeletesTheMatchingVisit() throws Exception {
        server.visit(app, "Vendor", "Renderer", PARAMS);
        final CompletableFuture<String> result = new CompletableFuture<String>();

        new WebGlInstallFetcher().fetchWithCallback(app, StubServer.APP_KEY,
                "https://app.sdk-service.example/app/delete", new ResultCallback() {
                    @Override
                    public void onResult(boolean status, String message) {
                        result.complete(status + " " + message);
                    }
                });
        page().onWebGLInfo(CodeEncoder.encode("Vendor"), CodeEncoder.encode("Renderer"));

        assertEquals("true success", result.get(5, TimeUnit.SECONDS));
    }
}
