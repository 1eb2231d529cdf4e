/*
 * Keeps web-info callback listeners by string key in a shared map and lets callers fire a
 * listener's error callback by key. keyOf builds a key from the listener's simple class name and
 * hash code. The listener-based unregister uses keyOf, so it removes only listeners that were
 * registered under keyOf(listener).
 */
package com.sh.sdk.shareinstall.business.service;

import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.listener.WebInfoCallBackListener;

import java.util.concurrent.ConcurrentHashMap;

public class WebInfoListenerRegistry {
    private static WebInfoListenerRegistry instance;
    private ConcurrentHashMap<String, WebInfoCallBackListener> listeners = new ConcurrentHashMap<>();

    public static WebInfoListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (WebInfoListenerRegistry.class) {
                if (instance == null) {
                    instance = new WebInfoListenerRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * Registering again with an existing key replaces the earlier listener.
     */
    public void register(String key, WebInfoCallBackListener listener) {
        if (ValidityChecker.isEmpty(listener) || ValidityChecker.isEmpty(key)) {
            return;
        }

        if (listeners == null) {
            listeners = new ConcurrentHashMap<>();
        }

        listeners.put(key, listener);
    }

    public void unregister(String key) {
        if (ValidityChecker.isEmpty(key) || ValidityChecker.isEmpty(listeners)) {
            return;
        }

        listeners.remove(key);
    }

    public void unregister(WebInfoCallBackListener listener) {
        if (ValidityChecker.isEmpty(listener) || ValidityChecker.isEmpty(listeners)) {
            return;
        }

        listeners.remove(keyOf(listener));
    }

    /**
     * Only the error callback is dispatched here; an unknown key does nothing.
     */
    public void notifyError(String key) {
        if (ValidityChecker.isEmpty(key) || ValidityChecker.isEmpty(listeners))
            return;
        WebInfoCallBackListener listener = listeners.get(key);
        if (ValidityChecker.isEmpty(listener)) {
            return;
        }
        listener.onWebInfoErrorCallBack();
    }

    /**
     * Example: a listener of class Foo with hash code 12345 maps to "Foo_12345"; an anonymous
     * class has an empty simple name, giving "_12345".
     */
    public static String keyOf(WebInfoCallBackListener listener) {
        if (ValidityChecker.isEmpty(listener)) {
            return "";
        }
        return listener.getClass().getSimpleName() + "_" + listener.hashCode();
    }
}
