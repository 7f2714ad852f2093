// Stand-in for the remote-config store, which can't be had here: keeps one snapshot in memory.
package configstore;

import async.Operation;
import async.Operations;

public final class ConfigCache {

    private volatile ConfigSnapshot snapshot;

    public Operation<ConfigSnapshot> put(ConfigSnapshot snapshot) {
        this.snapshot = snapshot;
        return Operations.forResult(snapshot);
    }

    public ConfigSnapshot get() {
        return snapshot;
    }
}
