package com.sh.sdk.shareinstall.business.service;

import static org.junit.Assert.assertEquals;

import com.sh.sdk.shareinstall.listener.WebInfoCallBackListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WebInfoListenerRegistryTest {
    private final List<String> heard = new ArrayList<String>();

    private WebInfoCallBackListener listener(final String name) {
        return new WebInfoCallBackListener() {
            @Override
            public void onWebInfoErrorCallBack() {
                heard.add(name);
            }
        };
    }

    @Test
    public void errorReachesTheKeysListenerUntilUnregistered() {
        WebInfoListenerRegistry registry = WebInfoListenerRegistry.getInstance();
        WebInfoCallBackListener first = listener("first");
        registry.register("a", listener("a"));
        registry.register(WebInfoListenerRegistry.keyOf(first), first);

        registry.notifyError(WebInfoListenerRegistry.keyOf(first));
        registry.notifyError("a");
        registry.unregister("a");
        registry.unregister(first);
        registry.notifyError("a");
        registry.notifyError(WebInfoListenerRegistry.keyOf(first));

        assertEquals("[first, a]", heard.toString());
    }
}
