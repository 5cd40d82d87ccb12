package app.resources;

import android.content.Context;

import java.util.Objects;

import app.config.AppConfig;

/**
 * Default implementation of {@link AppConfig}.
 *
 */

public class SingleClick extends AppConfig {

    private final Context context;
    private final String packageName;
    private final Object lock2 = new Object();
    /**
     * Volatile is required by the double-checked locking below, so other threads never see a
     * partly built delegate.
     */
    private volatile UserStore delegate;

    public SingleClick(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Normalizes to '/' prefixed path.
     *
     * @param path Path to be normalized to '/' prefixed path.
     * @return A '/' prefixed path that constructed base on 'path'.
     */
    private static String normalizePath(String path) {
        // Skips every leading '/' and then adds exactly one, so "//a/b" gives "/a/b" and "" gives
        // "/".
        int index = 0;
        int length = path.length();
        if (length > 0) {
            while (true) {
                if (index >= length) {
                    break;
                }
                if (path.charAt(index) != '/') {
                    break;
                }
                index++;
            }
        }
        return "/" + path.substring(index);
    }

    @Override
    public String getValue(String path) {
        return getValueOrDefault(path, null);
    }

    /**
     * Returns the value at path, or defValue if none is available.
     */
    public String getValueOrDefault(String path, String defValue) {
        // A null path fails here, before any delegate is created.
        Objects.requireNonNull(path, "path must not be null.");

        // The delegate is built lazily on the first lookup, and only once.
        if (delegate == null) {
            synchronized (lock2) {
                if (delegate == null) {
                    delegate = new ImageLoader(context, packageName);
                }
            }
        }
        path = normalizePath(path);
        return delegate.getValue(path, defValue);
    }
}
