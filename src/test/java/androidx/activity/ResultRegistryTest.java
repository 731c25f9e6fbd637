/*
 * Checks that results wait while the owner isn't started, arrive in order on ON_START, wait again
 * after ON_STOP, and are cleared from pendingResults on ON_DESTROY.
 */
package androidx.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import androidx.lifecycle.*;

import contract.ResultContract;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The test acts as its own lifecycle and owner, so it can capture the registry's observer and fire
 * events by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultRegistryTest extends Lifecycle implements LifecycleOwner {
    private LifecycleEventObserver observer;

    @Override
    public Lifecycle getLifecycle() {
        return this;
    }

    @Override
    public void addObserver(LifecycleObserver added) {
        // Keeps only the latest observer; register adds one per call.
        observer = (LifecycleEventObserver) added;
    }

    @Override
    public void removeObserver(LifecycleObserver removed) {
    }

    @Override
    public State getCurrentState() {
        return State.CREATED;
    }

    @Test
    public void resultsReachTheCallbackWhileStartedAndWaitOtherwise() {
        List<Object> got = new ArrayList<>();
        ResultRegistry registry = new ResultRegistry();
        registry.register("pick", this, new ResultContract() {
            @Override
            public Object parseResult(Intent data, int resultCode) {
                // Example: code 7 with action raw becomes "7 raw".
                return resultCode + " " + data.getAction();
            }
        }, got::add);
        registry.dispatchResult("pick", 7, new Intent("raw"));
        registry.dispatchResult("pick", "parsed");
        assertTrue(got.isEmpty());

        observer.onStateChanged(this, Lifecycle.Event.ON_START);
        registry.dispatchResult("pick", "now");
        // Held parsed results come first, then held raw results after parsing, then the live
        // result.
        assertEquals(List.of("parsed", "7 raw", "now"), got);

        observer.onStateChanged(this, Lifecycle.Event.ON_STOP);
        registry.dispatchResult("pick", 1, new Intent("late"));
        assertEquals(3, got.size());

        observer.onStateChanged(this, Lifecycle.Event.ON_DESTROY);
        assertTrue(registry.pendingResults.isEmpty());
    }
}
