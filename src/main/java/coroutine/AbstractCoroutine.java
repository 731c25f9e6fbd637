/*
 * Base for coroutines that are also jobs and continuations. The constructor links to the parent
 * Job and builds a context that includes this object. start launches a suspending block in one of
 * four modes, and resumeWith passes each result through makeCompletingOnce. The final state
 * reaches onResult or onCancelled through onCompletionInternal, and subclasses override those two
 * hooks.
 */
package coroutine;

import androidx.fragment.app.UnexpectedStateException;

import base.Result;
import base.Unit;
import contexts.Continuation;
import contexts.CoroutineContext;
import contract.ResultContract;
import functions.Function2;
import impl.BaseContinuationImpl;
import internal.ThreadContextSupport;
import support.SharedBase;
import suspension.CoroutineSingletons;

public abstract class AbstractCoroutine extends JobSupport implements Continuation, CoroutineScope {
    public final CoroutineContext context;

    public AbstractCoroutine(CoroutineContext parentContext, boolean active) {
        super(active);
        // The parent is taken from parentContext by JobKey, and only then is this object added to
        // form the coroutine's own context.
        initParentJob((Job) parentContext.get(JobKey.INSTANCE));
        this.context = parentContext.plus(this);
    }

    @Override
    public final void onCompletionInternal(Object obj) {
        // A CompletedExceptionally state goes to onCancelled with its cause and with whether its
        // handled flag reads 1; any other state is a normal result.
        if (!(obj instanceof CompletedExceptionally)) {
            onResult(obj);
        } else {
            CompletedExceptionally completed = (CompletedExceptionally) obj;
            onCancelled(completed.cause, CompletedExceptionally.handledUpdater.get(completed) == 1);
        }
    }

    public void onCancelled(Throwable cause, boolean handled) {
    }

    public void onResult(Object obj) {
    }

    /**
     * DEFAULT dispatches through the interceptor with cancellation support, and LAZY returns
     * without running. ATOMIC dispatches with a plain resumeWith, and UNDISPATCHED runs the block
     * at once on the caller's thread. Any other value throws.
     */
    public final void start(CoroutineStart start, AbstractCoroutine receiver, Function2 block) {
        Unit unit = Unit.INSTANCE;
        if (start != CoroutineStart.DEFAULT) {
            if (start != CoroutineStart.LAZY) {
                if (start != CoroutineStart.ATOMIC) {
                    if (start != CoroutineStart.UNDISPATCHED) {
                        throw new UnexpectedStateException();
                    }
                    Object result;
                    try {
                        CoroutineContext ctx = this.context;
                        // The coroutine's context is installed for the direct call and restored in
                        // finally, even if the block throws.
                        Object oldState = ThreadContextSupport.updateThreadContext(ctx, null);
                        try {
                            result = block.invoke(receiver, this);
                        } finally {
                            ThreadContextSupport.restoreThreadContext(ctx, oldState);
                        }
                    } catch (Throwable error) {
                        // A throw from the block becomes a failure result, unwrapped from
                        // DispatchException to its cause.
                        result = ResultContract.createFailure(error instanceof DispatchException ? ((DispatchException) error).cause : error);
                    }
                    // The suspension marker means the block will resume this coroutine later, so
                    // only an immediate value completes it here.
                    if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                        resumeWith(result);
                    }
                    return;
                }
                SharedBase.intercepted(((BaseContinuationImpl) block).create(this, receiver)).resumeWith(unit);
                return;
            }
            return;
        }
        try {
            ThreadContextSupport.resumeCancellableWith(SharedBase.intercepted(((BaseContinuationImpl) block).create(this, receiver)), unit);
        } catch (Throwable error) {
            Throwable cause = error;
            if (cause instanceof DispatchException) {
                cause = ((DispatchException) cause).cause;
            }
            resumeWith(ResultContract.createFailure(cause));
            throw AbstractCoroutine.<RuntimeException>sneakyThrow(cause);
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object obj) {
        Throwable failure = Result.exceptionOrNull(obj);
        if (failure != null) {
            // A failed Result is wrapped as CompletedExceptionally with handled set to false.
            obj = new CompletedExceptionally(failure, false);
        }
        Object state = makeCompletingOnce(obj);
        // The coroutine is still waiting for children, so afterResume is not called here.
        if (state == CoroutineSupport.COMPLETING_WAITING_CHILDREN) {
            return;
        }
        afterResume(state);
    }

    @Override
    public final String cancellationExceptionMessage() {
        // A subclass named Foo, for example, gives "Foo was cancelled".
        return getClass().getSimpleName().concat(" was cancelled");
    }

    @Override
    public final void handleOnCompletionException(UnexpectedStateException exception) {
        CoroutineSupport.handleCoroutineException(this.context, exception);
    }

    // Rethrows a throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
