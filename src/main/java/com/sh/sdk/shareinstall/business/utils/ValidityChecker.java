package com.sh.sdk.shareinstall.business.utils;

import java.util.Map;

/**
 * Null and empty checks shared by the SDK.
 */
public class ValidityChecker {

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Only a null check. Overloads are chosen at compile time, so an Object-typed reference
     * holding "" is not empty here.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
