package com.sh.sdk.shareinstall.business.utils;

import android.os.Environment;

/**
 * Where downloads are stored.
 */
public class StorageInfo {

    public static String getStorageDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
