// Stand-in for the services' task API, which can't be had here: turns a result into the next one.
package async;

public interface Continuation<T, R> {
    R then(T result) throws Exception;
}
