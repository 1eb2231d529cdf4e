package com.sh.sdk.shareinstall.business.util;

import android.os.Build;

import java.util.Locale;

/**
 * The device's brand, as NotificationHelper compares it when it picks an icon.
 */
public class DeviceBrand {
    private static DeviceBrand instance;

    public static DeviceBrand getInstance() {
        if (instance == null) {
            synchronized (DeviceBrand.class) {
                if (instance == null) {
                    instance = new DeviceBrand();
                }
            }
        }

        return instance;
    }

    public String getBrand() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        // Locale.US keeps the lowercasing independent of the device language, for example the
        // Turkish "I".
        String lower = maker.toLowerCase(Locale.US);
        // Redmi shares Xiaomi's fixed label and Honor shares Huawei's. Other makers come back as
        // reported, and "" when unset.
        if (lower.contains("xiaomi") || lower.contains("redmi")) {
            return "\u5c0f\u7c73";
        } else if (lower.contains("huawei") || lower.contains("honor")) {
            return "\u534e\u4e3a";
        } else if (lower.contains("oppo")) {
            return "OPPO";
        } else if (lower.contains("vivo")) {
            return "VIVO";
        }
        return maker;
    }
}
