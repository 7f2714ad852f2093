// Stand-in for the services' task API, which can't be had here: makes operations.
package async;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Operations {

    private Operations() {
    }

    /** Runs the callable on the executor; its value or exception completes the operation. */
    public static <T> Operation<T> call(Executor executor, Callable<T> callable) {
        Operation<T> operation = new Operation<>();
        executor.execute(() -> {
            try {
                operation.finish(callable.call(), null);
            } catch (Exception e) {
                operation.finish(null, e);
            }
        });
        return operation;
    }

    public static <T> Operation<T> forResult(T result) {
        Operation<T> operation = new Operation<>();
        operation.finish(result, null);
        return operation;
    }
}
