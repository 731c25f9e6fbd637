/*
 * Ties one result callback in a ResultRegistry to a lifecycle. On start it registers the callback
 * under its key and delivers results waiting in the registry. On stop it drops the registration,
 * and on destroy it unregisters the key.
 */
package lifecycle;

import android.os.Bundle;

import androidx.activity.ResultRegistry;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import contract.ResultContract;

import java.util.LinkedHashMap;

public final class SavedStateObserver implements LifecycleEventObserver {
    public final ResultCallback callback;
    public final String key;
    public final ResultRegistry registry;
    public final ResultContract contract;

    public SavedStateObserver(ResultRegistry registry, String key, ResultCallback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (Lifecycle.Event.ON_START == event) {
            registry.keyToCallback.put(key, new CallbackAndContract(contract, callback));
            LinkedHashMap parsedPendingResults = registry.parsedPendingResults;
            if (parsedPendingResults.containsKey(key)) {
                Object obj = parsedPendingResults.get(key);
                // Removed before the callback runs, so a pending parsed result is delivered only
                // once.
                parsedPendingResults.remove(key);
                callback.onResult(obj);
            }
            Bundle bundle = registry.pendingResults;
            // A raw ActivityResult stored in the bundle is delivered too, after the contract
            // parses its data and result code.
            ActivityResult result = (ActivityResult) ResultContract.readResult(key, bundle);
            if (result != null) {
                bundle.remove(key);
                callback.onResult(contract.parseResult(result.data, result.resultCode));
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            // Only the callback mapping is removed; the key stays registered until ON_DESTROY.
            registry.keyToCallback.remove(key);
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            registry.unregister(key);
        }
    }
}
