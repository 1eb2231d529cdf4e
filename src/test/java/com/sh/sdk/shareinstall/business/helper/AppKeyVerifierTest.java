package com.sh.sdk.shareinstall.business.helper;

import static org.junit.Assert.assertEquals;

import com.sh.sdk.shareinstall.StubServer;
import com.sh.sdk.shareinstall.listener.KeyStatusListener;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppKeyVerifierTest {
    @Rule
    public StubServer server = new StubServer();

    private String verify(String appKey) throws Exception {
        final CompletableFuture<String> result = new CompletableFuture<String>();
        new AppKeyVerifier().verifyAppKey(RuntimeEnvironment.getApplication(), appKey,
                "https://check.sdk-service.example/app/check", new KeyStatusListener() {
                    @Override
                    public void onSuccess() {
                        result.complete("ok");
                    }

                    @Override
                    public void onFail(String message) {
                        result.complete(message);
                    }
                });
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void keyOfThisPackagePasses() throws Exception {
        assertEquals("ok", verify(StubServer.APP_KEY));
    }

    @Test
    public void keyOfAnotherPackageFails() throws Exception {
        assertEquals("包名与appkey不一致", verify(StubServer.OTHER_KEY));
    }
}
