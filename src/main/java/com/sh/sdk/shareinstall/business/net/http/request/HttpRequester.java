package com.sh.sdk.shareinstall.business.net.http.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sh.sdk.shareinstall.business.net.http.request.callback.HttpCallback;
import com.sh.sdk.shareinstall.business.network.http.request.ImageCallbacks;
import com.sh.sdk.shareinstall.business.service.ThreadPool;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests of the SDK. The system property shareinstall.server, when set, takes the place of
 * the scheme and host of every url.
 */
public class HttpRequester {

    private static String resolve(String url) {
        String server = System.getProperty("shareinstall.server");
        if (ValidityChecker.isEmpty(server)) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/]*", server);
    }

    /**
     * Posts the params form-encoded; on ThreadPool when async.
     */
    public static void post(final String url, final Map<String, String> params,
                            final HttpCallback callback, boolean async) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = conn.getOutputStream();
                    os.write(body.toString().getBytes("UTF-8"));
                    os.close();
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onFailure(code, conn.getResponseMessage());
                        return;
                    }
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    is.close();
                    callback.onSuccess(out.toString("UTF-8"));
                } catch (Exception e) {
                    callback.onFailure(-1, e.getMessage());
                }
            }
        };
        if (async) {
            ThreadPool.execute(request);
        } else {
            request.run();
        }
    }

    /**
     * Loads and decodes an image on ThreadPool.
     */
    public static void loadImage(final String url, final ImageCallbacks.ImageListener listener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        listener.onError(code, conn.getResponseMessage());
                        return;
                    }
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    if (bitmap == null) {
                        listener.onError(-1, "image could not be decoded");
                    } else {
                        listener.onSuccess(bitmap);
                    }
                } catch (Exception e) {
                    listener.onError(-1, e.getMessage());
                }
            }
        });
    }
}
