/*
 * Job state machine. makeCompletingOnce records the proposed final state and then either finishes
 * at once or waits until childCompleted brings the child count to zero. initParentJob counts a
 * child under its parent's monitor, the same lock the parent uses for its count and its completing
 * flag. finish publishes the state, runs onCompletionInternal and then notifies the parent.
 */
package coroutine;

import androidx.fragment.app.UnexpectedStateException;

/** Completes once, after its last child. No lazy job is started later: all are active. */
public class JobSupport implements Job {
    private Object state = ActiveState.INSTANCE;
    private boolean completing;
    private Object proposedState;
    private JobSupport parent;
    /**
     * Children registered through initParentJob that have not finished yet.
     */
    private int children;

    public JobSupport(boolean active) {
    }

    public final void initParentJob(Job parent) {
        if (parent != null) {
            this.parent = (JobSupport) parent;
            synchronized (parent) {
                this.parent.children++;
            }
        }
    }

    public final synchronized Object getState() {
        return state;
    }

    public final Object makeCompletingOnce(Object proposedUpdate) {
        synchronized (this) {
            // A second completion attempt throws IllegalStateException.
            if (completing) {
                throw new IllegalStateException("Job " + this + " is already completing");
            }
            completing = true;
            proposedState = proposedUpdate;
            if (children > 0) {
                return CoroutineSupport.COMPLETING_WAITING_CHILDREN;
            }
        }
        // Called after leaving the monitor, so the hooks and the parent's lock are not entered
        // while this job's lock is held.
        return finish();
    }

    private Object finish() {
        Object finalState;
        synchronized (this) {
            finalState = state = proposedState;
        }
        try {
            onCompletionInternal(finalState);
        } catch (Throwable error) {
            handleOnCompletionException(new UnexpectedStateException("Exception in completion handler for " + this, error));
        }
        if (parent != null) {
            parent.childCompleted();
        }
        return finalState;
    }

    private void childCompleted() {
        synchronized (this) {
            // Example: a parent completing with one child waits; when that child finishes, the
            // count reaches 0 and the parent finishes here.
            if (--children > 0 || !completing) {
                return;
            }
        }
        afterCompletion(finish());
    }

    public void onCompletionInternal(Object state) {
    }

    public void afterCompletion(Object state) {
    }

    public void afterResume(Object state) {
        afterCompletion(state);
    }

    public String cancellationExceptionMessage() {
        return "Job was cancelled";
    }

    public void handleOnCompletionException(UnexpectedStateException exception) {
        throw exception;
    }
}
