package com.sh.sdk.shareinstall.business.net.http.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sh.sdk.shareinstall.business.net.http.request.callback.HttpCallback;
import com.sh.sdk.shareinstall.business.network.http.request.ImageCallbacks;
import com.sh.sdk.shareinstall.business.service.ThreadPool;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
                int code;
                String message;
                try {
                    StringBuilder body = new StringBuilder();
                    // Null values are sent as empty strings. The whole body is built before any
                    // connection is opened.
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
                    code = conn.getResponseCode();
                    // Only 200 counts as success. Any other code passes the status message on as
                    // the error.
                    message = code == HttpURLConnection.HTTP_OK ? read(conn.getInputStream()) : conn.getResponseMessage();
                } catch (Exception e) {
                    // Any exception, from encoding through reading, reports status -1 with the
                    // exception's message.
                    callback.onFailure(-1, e.getMessage());
                    return;
                }
                // The callback runs outside the try, so an exception thrown from it never becomes
                // a second onFailure. It reaches the caller when not async.
                if (code == HttpURLConnection.HTTP_OK) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailure(code, message);
                }
            }
        };
        if (async) {
            ThreadPool.execute(request);
        } else {
            // Synchronous mode runs the request and the callback on the caller's thread.
            request.run();
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        is.close();
        return out.toString("UTF-8");
    }

    /**
     * Loads and decodes an image on ThreadPool.
     */
    public static void loadImage(final String url, final ImageCallbacks.ImageListener listener) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Stays -1 for an exception or for a body that does not decode to an image.
                int code = -1;
                String error = "image could not be decoded";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        code = conn.getResponseCode();
                        error = conn.getResponseMessage();
                    } else {
                        InputStream is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                if (bitmap != null) {
                    listener.onSuccess(bitmap);
                } else {
                    listener.onError(code, error);
                }
            }
        });
    }
}
