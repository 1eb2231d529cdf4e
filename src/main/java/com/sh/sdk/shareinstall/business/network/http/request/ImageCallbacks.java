package com.sh.sdk.shareinstall.business.network.http.request;

import android.graphics.Bitmap;

/**
 * Callbacks of image loads.
 */
public class ImageCallbacks {

    public interface ImageListener {
        /**
         * code is -1 when no HTTP error status applies.
         */
        void onError(int code, String error);

        void onSuccess(Bitmap bitmap);
    }
}
