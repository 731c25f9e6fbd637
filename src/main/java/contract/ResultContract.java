/*
 * Turns a raw result into the value a callback receives; createFailure wraps a throwable as
 * Result.Failure, and readResult fetches a parcelable by key.
 */
package contract;

import android.content.Intent;
import android.os.Bundle;

import base.Result;

public abstract class ResultContract {
    public abstract Object parseResult(Intent data, int resultCode);

    public static Object readResult(String key, Bundle bundle) {
        return bundle.getParcelable(key);
    }

    public static Object createFailure(Throwable exception) {
        return new Result.Failure(exception);
    }
}
