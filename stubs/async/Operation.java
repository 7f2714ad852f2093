// Stand-in for the services' task API, which can't be had here: a result that arrives later.
// Its listeners run on the main thread.
package async;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Operation<T> {

    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    synchronized void finish(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (Runnable listener : waiting) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
        waiting.clear();
    }

    private synchronized Operation<T> whenComplete(Runnable listener) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(listener);
        } else {
            waiting.add(listener);
        }
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public Operation<T> addCompleteListener(CompletionListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    /** Runs the listener with the result, unless the activity is gone by then. */
    public Operation<T> addSuccessListener(Activity activity, SuccessListener<? super T> listener) {
        return whenComplete(() -> {
            // The activity check runs only when the listener fires and only looks at isDestroyed,
            // whereas the task API removes activity-scoped listeners once the activity stops.
            if (exception == null && !activity.isDestroyed()) {
                listener.onSuccess(result);
            }
        });
    }

    /** Runs the listener with the failure, unless the activity is gone by then. */
    public Operation<T> addFailureListener(Activity activity, ErrorListener listener) {
        return whenComplete(() -> {
            if (exception != null && !activity.isDestroyed()) {
                listener.onFailure(exception);
            }
        });
    }

    public <R> Operation<R> continueOnSuccess(Continuation<? super T, R> continuation) {
        Operation<R> next = new Operation<>();
        whenComplete(() -> {
            if (exception != null) {
                next.finish(null, exception);
                return;
            }
            try {
                next.finish(continuation.then(result), null);
            } catch (Exception e) {
                next.finish(null, e);
            }
        });
        return next;
    }
}
