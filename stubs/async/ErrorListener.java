// Stand-in for the services' task API, which can't be had here: told why an operation failed.
package async;

public interface ErrorListener {
    void onFailure(Exception e);
}
