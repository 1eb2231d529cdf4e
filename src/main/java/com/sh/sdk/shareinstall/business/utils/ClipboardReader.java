package com.sh.sdk.shareinstall.business.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.sh.sdk.shareinstall.core.ShareInstallManager;

/**
 * Reads install params that a landing page left on the clipboard as "shareinstall:params".
 */
public class ClipboardReader {
    private static final String MARKER = "shareinstall:";
    private static ClipboardReader instance;

    public static ClipboardReader getInstance() {
        if (instance == null) {
            synchronized (ClipboardReader.class) {
                if (instance == null) {
                    instance = new ClipboardReader();
                }
            }
        }

        return instance;
    }

    private ClipboardManager manager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The params after the marker, stored under clip_params and clip_time; "" when the clip
     * carries none.
     */
    public String read() {
        // Depends on ShareInstallManager.init; before init the context is null and "" comes back.
        Context context = ShareInstallManager.getInstance().getContext();
        if (ValidityChecker.isNull(context)) {
            return "";
        }
        ClipData clip = manager(context).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first clip item is checked. Example: "shareinstall:a=1&b=2" yields "a=1&b=2".
        CharSequence text = clip.getItemAt(0).getText();
        if (text == null || !text.toString().startsWith(MARKER)) {
            return "";
        }
        String params = text.toString().substring(MARKER.length());
        // Each match overwrites the stored params and time, so they always hold the latest read.
        PrefsStore.put(context, "clip_params", params);
        PrefsStore.put(context, "clip_time", System.currentTimeMillis());
        return params;
    }

    public void clear() {
        Context context = ShareInstallManager.getInstance().getContext();
        if (ValidityChecker.isNull(context)) {
            return;
        }
        // Replaces the primary clip with an empty text clip so later reads find no marker.
        manager(context).setPrimaryClip(ClipData.newPlainText("", ""));
    }
}
