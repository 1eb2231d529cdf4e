/*
 * Downloads an APK over HTTP on a background thread into a fixed file, then opens the system
 * package installer on it. downloadApk checks its input and the storage permission on the caller's
 * thread. It then hands the copy loop to ThreadPool and calls installApk only when the byte count
 * matches the advertised length, or when no length was advertised. installApk builds a content URI
 * through the app's FileProvider from N on and a plain file URI before N, so newer devices need
 * the "<package>.fileprovider" authority declared in the manifest.
 */
package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.Logger;
import com.sh.sdk.shareinstall.business.utils.StorageInfo;
import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.business.service.ThreadPool;
import com.sh.sdk.shareinstall.core.ShareInstallManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

    /**
     * Downloads the apk package and triggers the installer once it is complete.
     */
    public void downloadApk(final Context context, final String downLoadUrl) {
        // A null context or an empty URL returns silently, and no callback reports the skip.
        if (ValidityChecker.isNull(context)) {
            return;
        }
        if (ValidityChecker.isEmpty(downLoadUrl)) {
            return;
        }
        // From N on the installer reads it through the FileProvider, so it stays in the app's own
        // files where no other app can replace it; before N it must be readable in shared storage.
        final String pathApk = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? context.getFilesDir().getAbsolutePath() : StorageInfo.getStorageDir()) + File.separator + "hello.apk";
        // On M and later the write-storage runtime permission must already be granted, or the
        // download is dropped whichever directory was chosen. Before M the install-time grant is
        // assumed, so the flag stays true.
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = DeviceInfo.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permission) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;

                FileOutputStream fos = null;
                try {
                    URL url = new URL(downLoadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // getContentLength returns an int read from the Content-Length header.
                    long fileContentLength = conn.getContentLength();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(pathApk);
                    // The body is copied in 2048-byte chunks while the bytes read are summed. For
                    // example, a 5000-byte body arrives as 2048 + 2048 + 904, the total of 5000
                    // matches the header, and the installer starts. An existing file at the path
                    // is overwritten because the stream is opened without append.
                    byte[] bytes = new byte[2048];
                    long total = 0;
                    int count;
                    while ((count = is.read(bytes)) != -1) {
                        total += count;
                        fos.write(bytes, 0, count);
                    }
                    fos.flush();
                    // -1 when the server sends no length (chunked).
                    if (fileContentLength < 0 || total == fileContentLength) {
                        installApk(context, pathApk);
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL, a connection error or a write error, is only
                    // logged and the installer is not started.
                    Logger.error(e.getMessage());
                } finally {
                    // Each stream is closed in its own try, so a failure closing the file still
                    // lets the network stream close.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                }
            }
        });

    }

    private void installApk(Context context, String pathApk) {
        // The fallback to the manager's context keeps installApk usable even when it is handed a
        // null context.
        if (ValidityChecker.isNull(context)) {
            context = ShareInstallManager.getInstance().getContext();
        }
        if (ValidityChecker.isNull(context)) {
            return;
        }
        File apkFile = new File(pathApk);
        if (!apkFile.exists()) {
            return;
        }

        // ACTION_VIEW with the package-archive MIME type is what routes this intent to the
        // installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any existing flags and NEW_TASK is added later. The read grant
            // lets the installer open a content URI it does not own.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri =
                    FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // NEW_TASK is required because the activity may be started from a non-activity context
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
