// Stand-in for the remote-config component, which can't be had here: one RemoteSettings a namespace.
package settings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ConfigComponent {

    private final Context context;
    private final Map<String, RemoteSettings> namespaces = new HashMap<>();

    public ConfigComponent(Context context) {
        this.context = context;
    }

    public synchronized RemoteSettings get(String namespace) {
        RemoteSettings settings = namespaces.get(namespace);
        if (settings == null) {
            settings = new RemoteSettings(context);
            namespaces.put(namespace, settings);
        }
        return settings;
    }
}
