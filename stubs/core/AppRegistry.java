// Stand-in for the app-services registry, which can't be had here. It finds the application's
// Context by itself, as the real one does, and hands out the remote-config component and the
// deep-link service of that application.
package core;

import android.app.ActivityThread;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import links.DeepLinks;
import settings.ConfigComponent;

public final class AppRegistry {

    private static AppRegistry instance;

    private final Application application;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private AppRegistry(Application application) {
        this.application = application;
        components.put(ConfigComponent.class, new ConfigComponent(application));
        components.put(DeepLinks.class, new DeepLinks());
    }

    public static synchronized AppRegistry getDefault() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new AppRegistry(application);
        }
        return instance;
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }
}
