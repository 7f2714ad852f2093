// Stand-in for the services' task API, which can't be had here: told an operation's result.
package async;

public interface SuccessListener<T> {
    void onSuccess(T result);
}
