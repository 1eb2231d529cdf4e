package com.sh.sdk.shareinstall.business.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sh.sdk.shareinstall.StubServer;
import com.sh.sdk.shareinstall.config.SdkConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerCheckHelperTest {
    @Rule
    public StubServer server = new StubServer();

    private SdkConfig check(String appKey) throws Exception {
        final CompletableFuture<SdkConfig> result = new CompletableFuture<SdkConfig>();
        new ServerCheckHelper().checkServer(appKey, new ServerCheckHelper.ServerCheckCallback() {
            @Override
            public void onSuccess(SdkConfig config) {
                result.complete(config);
            }

            @Override
            public void onFailure() {
                result.complete(null);
            }
        });
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void registeredKeyGetsTheServersUrls() throws Exception {
        SdkConfig config = check(StubServer.APP_KEY);

        String base = server.stub.base();
        assertEquals(base + "/app/install", config.getAppH());
        assertEquals(base + "/app/check", config.getCheckS());
        assertEquals(base + "/app/delete", config.getDelH());
    }

    @Test
    public void unknownKeyFails() throws Exception {
        assertNull(check("no-such-key"));
    }
}
