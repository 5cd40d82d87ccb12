package app.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.resources.SingleClick;

/**
 * Provides read-access application configuration values.
 */

public abstract class AppConfig {

    /**
     * One AppConfig per package name; entries are created on first request and kept for the life
     * of the process.
     */
    private static final Map<String, AppConfig> instances = new HashMap<>();
    private static final Object lock = new Object();

    /**
     * Returns the AppConfig related to the application of the given context,
     * keyed by its package name.
     *
     * @param context any context of the application.
     * @return AppConfig associated with the current application.
     */
    public static AppConfig getInstance(Context context) {
        // The application context is cached instead of the caller's, so a cached instance does not
        // hold on to a short-lived context; if it is null, the given context is used.
        Context app = context.getApplicationContext();
        if (app != null) {
            context = app;
        }
        return getInstance(context, context.getPackageName());
    }

    /**
     * Returns the AppConfig related to the application specified by that app's
     * package name in the current context.
     *
     * @param context the context used to read the values.
     * @param packageName app's package name
     * @return AppConfig associated with the specified application.
     */
    public static AppConfig getInstance(Context context, String packageName) {
        // The lookup and insert happen under one lock, so concurrent callers for the same package
        // always get the same instance.
        synchronized (lock) {
            AppConfig instance = instances.get(packageName);
            if (instance == null) {
                instance = new SingleClick(context, packageName);
                instances.put(packageName, instance);
            }
            return instance;
        }
    }

    /**
     * Gets the value of path.
     *
     * @param path key in string format.
     * @return String value if the key exists, null otherwise
     */
    public abstract String getValue(String path);
}
