package com.sh.sdk.shareinstall.business.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import com.sh.sdk.shareinstall.StubServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {
    @Rule
    public StubServer server = new StubServer();

    private String load(Context context) throws Exception {
        final CompletableFuture<String> result = new CompletableFuture<String>();
        new ConfigLoader().loadConfig(context, new ConfigLoader.ConfigCallback() {
            @Override
            public void onEnabled() {
                result.complete("enabled");
            }

            @Override
            public void onDisabled() {
                result.complete("disabled");
            }
        });
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void registeredApplicationIsEnabled() throws Exception {
        assertEquals("enabled", load(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unregisteredApplicationIsDisabled() throws Exception {
        Context unregistered = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.unregistered";
            }
        };
        assertEquals("disabled", load(unregistered));
    }
}
