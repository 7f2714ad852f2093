// Stand-in for the remote-config service's shared callable, which can't be had here. Action 2 hands
// the settings to the RemoteSettings; it has no other.
package lambdas;

import java.util.concurrent.Callable;

import settings.ConfigSettings;
import settings.RemoteSettings;

public final class SharedCallable implements Callable<Void> {

    private final RemoteSettings remoteConfig;
    private final ConfigSettings settings;
    private final int action;

    public SharedCallable(RemoteSettings remoteConfig, ConfigSettings settings, int action) {
        this.remoteConfig = remoteConfig;
        this.settings = settings;
        this.action = action;
    }

    @Override
    public Void call() {
        if (action != 2) {
            throw new UnsupportedOperationException("no action " + action);
        }
        remoteConfig.setConfigSettings(settings);
        return null;
    }
}
