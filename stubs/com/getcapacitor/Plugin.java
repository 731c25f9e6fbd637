// Stand-in for Capacitor's Plugin: holds the activity and each event sent to the page, in order.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Plugin {
    public final List<Map.Entry<String, JSObject>> events = new CopyOnWriteArrayList<>();
    Activity activity;

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    protected void notifyListeners(String eventName, JSObject data, boolean retainUntilConsumed) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, data));
    }
}
