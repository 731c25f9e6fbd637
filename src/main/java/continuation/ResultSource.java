package continuation;

import contexts.Continuation;

/** Implemented by the callers of ContinuationA and ContinuationB. */
public interface ResultSource {
    Object query(Object first, Object second, Continuation continuation);

    Object load(Object first, Object second, Continuation continuation);
}
