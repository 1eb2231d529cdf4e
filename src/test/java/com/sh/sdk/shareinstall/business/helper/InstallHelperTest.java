package com.sh.sdk.shareinstall.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sh.sdk.shareinstall.StubServer;
import com.sh.sdk.shareinstall.business.utils.CodeEncoder;
import com.sh.sdk.shareinstall.core.ResultCallback;
import com.sh.sdk.shareinstall.listener.AppGetInstallListener;
import com.sh.sdk.shareinstall.listener.AppGetStatisticsListener;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallHelperTest {
    private static final String INSTALL_URL = "https://app.sdk-service.example/app/install";
    private static final String DELETE_URL = "https://app.sdk-service.example/app/delete";
    private static final String GV = CodeEncoder.encode("Vendor");
    private static final String GR = CodeEncoder.encode("Renderer");

    @Rule
    public StubServer server = new StubServer();

    private final Context context = RuntimeEnvironment.getApplication();

    private String requestInstall() throws Exception {
        final CompletableFuture<String> result = new CompletableFuture<String>();
        new InstallHelper().requestInstall(context, StubServer.APP_KEY, GV, GR, INSTALL_URL,
                new AppGetInstallListener() {
                    @Override
                    public void onGetInstallFinish(String code) {
                        result.complete(code);
                    }
                });
        return result.get(5, TimeUnit.SECONDS);
    }

    private String delete(String appKey) throws Exception {
        final CompletableFuture<String> result = new CompletableFuture<String>();
        new InstallHelper().requestInstallCallback(context, appKey, GV, GR, DELETE_URL, new ResultCallback() {
            @Override
            public void onResult(boolean status, String message) {
                result.complete(status + " " + message);
            }
        });
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void visitOfThisDeviceGivesItsParamsAndReportsCollision() throws Exception {
        server.visit(context, "Vendor", "Renderer", "room=42");

        assertEquals("room=42", requestInstall());
        List<String> reports = server.awaitReports("install");
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("\"type\":\"collision\""));
        assertTrue(reports.get(0), reports.get(0).contains("\"params\":\"room=42\""));
    }

    @Test
    public void withoutVisitParamsAreEmpty() throws Exception {
        server.visit(context, "Other vendor", "Renderer", "room=42");

        assertEquals("", requestInstall());
    }

    @Test
    public void statisticsListenerGetsCollisionAndNothingIsReported() throws Exception {
        server.visit(context, "Vendor", "Renderer", "room=42");
        final CompletableFuture<String> result = new CompletableFuture<String>();
        new InstallHelper().requestInstallWithStats(context, StubServer.APP_KEY, GV, GR, INSTALL_URL, null,
                new AppGetStatisticsListener() {
                    @Override
                    public void onGetStatisticsFinish(String code, String type) {
                        result.complete(code + " " + type);
                    }
                });

        assertEquals("room=42 collision", result.get(5, TimeUnit.SECONDS));
        Thread.sleep(500);
        assertTrue(server.stub.reports("install").isEmpty());
    }

    @Test
    public void deleteRemovesTheVisitOnce() throws Exception {
        server.visit(context, "Vendor", "Renderer", "room=42");

        assertEquals("true success", delete(StubServer.APP_KEY));
        assertEquals("false delete failed【1】", delete(StubServer.APP_KEY));
        assertEquals("false appkey is null!", delete(null));
    }
}
