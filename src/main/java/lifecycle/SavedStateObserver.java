package lifecycle;

import android.os.Bundle;

import androidx.activity.ResultRegistry;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import contract.ResultContract;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SavedStateObserver implements LifecycleEventObserver {
    public final ResultCallback consumer;
    public final String key;
    public final ResultRegistry registry;
    public final ResultContract serializer;

    public SavedStateObserver(ResultRegistry registry, String key, ResultCallback consumer, ResultContract serializer) {
        this.registry = registry;
        this.key = key;
        this.consumer = consumer;
        this.serializer = serializer;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Lifecycle.Event startEvent = Lifecycle.Event.ON_START;
        ResultRegistry resultRegistry = this.registry;
        String str = this.key;
        if (startEvent == event) {
            Map map = resultRegistry.keyToCallback;
            ResultContract contract = this.serializer;
            ResultCallback callback = this.consumer;
            map.put(str, new CallbackAndContract(contract, callback));
            LinkedHashMap linkedHashMap = resultRegistry.parsedPendingResults;
            if (linkedHashMap.containsKey(str)) {
                Object obj = linkedHashMap.get(str);
                linkedHashMap.remove(str);
                callback.onResult(obj);
            }
            Bundle bundle = resultRegistry.pendingResults;
            ActivityResult result = (ActivityResult) ResultContract.readResult(str, bundle);
            if (result != null) {
                bundle.remove(str);
                callback.onResult(contract.parseResult(result.data, result.resultCode));
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            resultRegistry.keyToCallback.remove(str);
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            resultRegistry.unregister(str);
        }
    }
}
