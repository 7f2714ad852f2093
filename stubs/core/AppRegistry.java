// Stand-in for the app-services registry, which can't be had here. It finds the running
// application by itself, with no set-up by the app, and hands out that application's
// remote-config component and deep-link service.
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
