package com.sh.sdk.shareinstall;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sh.sdk.shareinstall.business.net.http.request.HttpRequester;
import com.sh.sdk.shareinstall.business.net.http.request.callback.HttpCallback;
import com.sh.sdk.shareinstall.stub.SdkServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * Runs the server's stand-in for a test and points the SDK at it: APP_KEY is registered for this
 * package, OTHER_KEY for another one.
 */
public class StubServer extends ExternalResource {
    public static final String APP_KEY = "key-this-app";
    public static final String OTHER_KEY = "key-other-app";

    public File folder;
    public SdkServerStub stub;

    @Override
    protected void before() throws Throwable {
        folder = Files.createTempDirectory("stub-files").toFile();
        Map<String, String> apps = new HashMap<String, String>();
        apps.put(APP_KEY, "com.sh.sdk.shareinstall");
        apps.put(OTHER_KEY, "com.example.other");
        stub = new SdkServerStub(0, apps, folder);
        // While this is set, HttpRequester.resolve sends every SDK url to the stub. after clears
        // it again.
        System.setProperty("shareinstall.server", stub.base());
    }

    @Override
    protected void after() {
        System.clearProperty("shareinstall.server");
        stub.stop();
    }

    /**
     * Posts what a landing page posts when a link is opened on this device.
     */
    public void visit(Context context, String gv, String gr, String params) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels over density give dp; for example, 1080x1920 at density 3.0 gives 360 and 640.
        int width = (int) (metrics.widthPixels / metrics.density);
        int height = (int) (metrics.heightPixels / metrics.density);
        Map<String, String> form = new HashMap<String, String>();
        form.put("appkey", APP_KEY);
        form.put("sp", "" + metrics.density);
        form.put("gv", gv);
        form.put("gr", gr);
        form.put("os", "android");
        form.put("osver", Build.VERSION.RELEASE);
        // The smaller side goes to sw and the larger to sh, so orientation does not change the
        // values.
        form.put("sw", String.valueOf(Math.min(width, height)));
        form.put("sh", String.valueOf(Math.max(width, height)));
        form.put("params", params);
        // Synchronous, so the visit has reached the stub before visit returns, and onFailure's
        // AssertionError fails the test on its own thread.
        HttpRequester.post(stub.base() + "/web/visit", form, new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onSuccess(String message) {
            }
        }, false);
    }

    /**
     * What reached /report/KIND, waiting up to five seconds for the first.
     */
    public List<String> awaitReports(String kind) throws InterruptedException {
        // Up to 50 polls of 100 ms. Returns once a report is there, or the possibly empty list
        // after about five seconds.
        for (int i = 0; i < 50 && stub.reports(kind).isEmpty(); i++) {
            Thread.sleep(100);
        }
        return stub.reports(kind);
    }
}
