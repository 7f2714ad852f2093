// Stand-in for the services' task API, which can't be had here: told when an operation ends.
package async;

public interface CompletionListener<T> {
    void onComplete(Operation<T> operation);
}
