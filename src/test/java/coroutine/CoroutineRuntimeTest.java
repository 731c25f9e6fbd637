/*
 * Exercises the coroutine runtime with hand-written suspend blocks: start modes and failures, a
 * parent waiting for its child, context plus, get, minusKey and fold, withContext returning or
 * suspending, and the two continuations calling back into this test.
 */
package coroutine;

import static org.junit.Assert.*;

import base.Result;
import base.Unit;
import contexts.*;
import continuation.*;
import functions.Function2;
import impl.ContinuationImpl;

import java.util.*;
import java.util.function.BiFunction;

import org.junit.Test;

/**
 * The test itself serves as the ResultSource that the continuations call.
 */
public class CoroutineRuntimeTest implements ResultSource {
    private static final Object SUSPENDED = suspension.CoroutineSingletons.COROUTINE_SUSPENDED;
    private static final CoroutineContext EMPTY = EmptyCoroutineContext.INSTANCE;
    private final List<String> log = new ArrayList<>();
    /**
     * The latest block that suspended, kept so the test can resume it.
     */
    private Block running;
    /**
     * The value a caller block was last resumed with.
     */
    private Object got;

    /** A compiled suspend lambda's shape. */
    static final class Block extends ContinuationImpl implements Function2 {
        final BiFunction<Block, Object, Object> body;

        Block(Continuation completion, BiFunction<Block, Object, Object> body) {
            super(completion);
            this.body = body;
        }

        @Override
        public Continuation create(Continuation completion, Object receiver) {
            // A fresh block with the same body, bound to the new completion; the receiver is
            // unused.
            return new Block(completion, body);
        }

        @Override
        public Object invoke(Object receiver, Object completion) {
            // Starting a block runs a bound copy once, with Unit.INSTANCE as its first value.
            return ((Block) create((Continuation) completion, receiver)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public Object invokeSuspend(Object result) {
            return body.apply(this, result);
        }
    }

    /**
     * Coroutine that logs each result, cancellation and afterCompletion call as text, so tests can
     * compare the log to an expected order.
     */
    class Recorder extends AbstractCoroutine {
        Recorder(CoroutineContext context) {
            super(context, true);
        }

        @Override
        public void onResult(Object value) {
            log.add("result " + value);
        }

        @Override
        public void onCancelled(Throwable cause, boolean handled) {
            log.add("cancelled " + cause.getMessage());
        }

        @Override
        public void afterCompletion(Object state) {
            log.add("after " + state);
        }
    }

    private static Block block(BiFunction<Block, Object, Object> body) {
        // Has no completion; invoke binds a copy to one before running it.
        return new Block(null, body);
    }

    private Block suspending() {
        return block((self, result) -> {
            running = self;
            // The first run suspends; resuming with a value then completes with that value.
            return result == Unit.INSTANCE ? SUSPENDED : result;
        });
    }

    private Block caller(Continuation completion) {
        return new Block(completion, (self, result) -> {
            got = result;
            // Records the value and suspends, so the resume chain ends here.
            return SUSPENDED;
        });
    }

    private Recorder start(CoroutineContext context, CoroutineStart mode, Block block) {
        Recorder coroutine = new Recorder(context);
        coroutine.start(mode, coroutine, block);
        return coroutine;
    }

    @Override
    public Object query(Object first, Object second, Continuation continuation) {
        // Builds text from ContinuationA's result, which is checked below as "queried x".
        return "queried " + ((ContinuationA) continuation).result;
    }

    @Override
    public Object load(Object first, Object second, Continuation continuation) {
        // Always suspends, so ContinuationB's caller receives nothing.
        return SUSPENDED;
    }

    @Test
    public void startRunsTheBlockInEachModeButLazyAndCompletesWithItsOutcome() {
        for (CoroutineStart mode : CoroutineStart.values()) {
            start(EMPTY, mode, block((self, result) -> mode));
        }
        // LAZY is expected to log nothing; each other mode logs its result and then its after
        // entry.
        assertEquals(List.of("result DEFAULT", "after DEFAULT", "result ATOMIC", "after ATOMIC", "result UNDISPATCHED", "after UNDISPATCHED"), log);
        log.clear();
        start(EMPTY, CoroutineStart.DEFAULT, block((self, result) -> {
            throw new IllegalStateException("boom");
        }));
        // A thrown exception makes the coroutine log a cancellation carrying the exception's
        // message.
        assertEquals("cancelled boom", log.get(0));

        Recorder late = start(EMPTY, CoroutineStart.DEFAULT, suspending());
        running.resumeWith("late");
        assertEquals("result late", log.get(2));
        // A second completion is expected to throw IllegalStateException, the exception
        // makeCompletingOnce raises once a job is completing.
        assertThrows(IllegalStateException.class, () -> late.resumeWith("again"));
    }

    @Test
    public void parentCompletesAfterItsLastChild() {
        Recorder parent = new Recorder(EMPTY);
        // The child runs in the parent's context, so the parent is the child's job.
        start(parent.context, CoroutineStart.DEFAULT, suspending());
        parent.start(CoroutineStart.DEFAULT, parent, block((self, result) -> "parent"));
        // The parent's block has returned, but nothing is logged while its child is suspended.
        assertTrue(log.isEmpty());
        running.resumeWith("child");
        // Matches finish: the child's hook runs first, then childCompleted finishes the parent
        // with its result and after entries, and the child's after entry comes last.
        assertEquals(List.of("result child", "result parent", "after parent", "after child"), log);
    }

    @Test
    public void contextsCombineFindRemoveAndFold() {
        Recorder job = new Recorder(EMPTY);
        // Adding the empty context returns the receiver, and adding the job appends it.
        CoroutineContext context = EmptyContext.INSTANCE.plus(EMPTY).plus(job);
        assertSame(job, context.get(JobKey.INSTANCE));
        assertSame(EmptyContext.INSTANCE, context.minusKey(JobKey.INSTANCE));
        Recorder other = new Recorder(EMPTY);
        List<Object> elements = new ArrayList<>();
        // The second job replaces the first, and fold visits the oldest element first.
        context.plus(other).fold(elements, (acc, element) -> elements.add(element));
        assertEquals(List.of(EmptyContext.INSTANCE, other), elements);
    }

    @Test
    public void withContextReturnsTheResultOrResumesTheCallerLater() throws Throwable {
        Recorder scope = new Recorder(EMPTY);
        Block seesContext = block((self, result) -> self.getContext().get(EmptyContext.INSTANCE));
        // The block finds the given element through its own context, which shows that the caller's
        // context and the given context were merged.
        assertSame(EmptyContext.INSTANCE, CoroutineSupport.withContext(EmptyContext.INSTANCE, seesContext, caller(scope)));
        // A suspending block makes withContext return the sentinel and leaves the caller waiting.
        assertSame(SUSPENDED, CoroutineSupport.withContext(EMPTY, suspending(), caller(scope)));
        assertNull(got);
        running.resumeWith("later");
        assertEquals("later", got);
    }

    @Test
    public void continuationsReenterTheirSourceAndBoxTheOutcome() {
        ContinuationA a = new ContinuationA(this, caller(null));
        a.resumeWith("x");
        // The test expects a negative label, with the caller receiving a Result that holds the
        // query's text.
        assertTrue(a.label < 0);
        assertEquals("queried x", ((Result) got).value);

        got = null;
        new ContinuationB(this, caller(null)).resumeWith("y");
        // load suspended, so the caller was never resumed.
        assertNull(got);
    }
}
