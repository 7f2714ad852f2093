// Stand-in for the services' shared continuations, which can't be had here.
package callbacks;

import async.Continuation;

public final class Continuations {

    /** Drops the result: the operation that follows only tells that the first one succeeded. */
    public static final Continuation<Object, Void> DISCARD = result -> null;

    private Continuations() {
    }
}
