// Stand-in for Capacitor's PluginCall: the page's arguments and the outcome it waits for.
package com.getcapacitor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the outcome in public fields instead of sending it to the page; await waits up to 30
 * seconds and returns even after a timeout.
 */
public class PluginCall {
    private final JSObject data;
    private final CountDownLatch settled = new CountDownLatch(1);
    public volatile JSObject resolved;
    public volatile String rejected;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name, String defaultValue) {
        return data.opt(name) instanceof String ? data.optString(name) : defaultValue;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        return data.opt(name) instanceof Boolean ? data.optBoolean(name) : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        resolved = result;
        settled.countDown();
    }

    public void reject(String message, String code, Exception error) {
        rejected = message;
        settled.countDown();
    }

    public PluginCall await() throws InterruptedException {
        settled.await(30, TimeUnit.SECONDS);
        return this;
    }
}
