/*
 * Routes activity results by key: while keyToCallback holds a callback and contract for the key, a
 * result is delivered at once, and otherwise it is held. register doesn't fill keyToCallback
 * itself; it hands the registry, key, callback and contract to a SavedStateObserver added to the
 * owner's lifecycle.
 */
package androidx.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import contract.ResultContract;
import lifecycle.ActivityResult;
import lifecycle.CallbackAndContract;
import lifecycle.ResultCallback;
import lifecycle.SavedStateObserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResultRegistry {
    public final Map<String, CallbackAndContract> keyToCallback = new HashMap<>();
    /**
     * Held results that are already parsed, kept in arrival order; a second result for the same
     * key replaces the first.
     */
    public final LinkedHashMap<String, Object> parsedPendingResults = new LinkedHashMap<>();
    /**
     * Held raw results, stored as ActivityResult parcelables under their key; a later raw result
     * for the same key overwrites the earlier one.
     */
    public final Bundle pendingResults = new Bundle();

    public void register(String key, LifecycleOwner owner, ResultContract contract, ResultCallback callback) {
        owner.getLifecycle().addObserver(new SavedStateObserver(this, key, callback, contract));
    }

    public void unregister(String key) {
        keyToCallback.remove(key);
        parsedPendingResults.remove(key);
        pendingResults.remove(key);
    }

    public void dispatchResult(String key, int resultCode, Intent data) {
        CallbackAndContract filed = keyToCallback.get(key);
        if (filed != null) {
            // Raw results go through the contract's parseResult before they reach the callback.
            filed.callback.onResult(filed.contract.parseResult(data, resultCode));
        } else {
            pendingResults.putParcelable(key, new ActivityResult(resultCode, data));
        }
    }

    public void dispatchResult(String key, Object result) {
        CallbackAndContract filed = keyToCallback.get(key);
        if (filed != null) {
            filed.callback.onResult(result);
        } else {
            parsedPendingResults.put(key, result);
        }
    }
}
