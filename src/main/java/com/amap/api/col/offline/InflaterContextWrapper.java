/*
 * Wraps a context so that layout inflation builds view tags through a supplied class loader and
 * against resources taken from ViewLoader. getSystemService hands out a cloned LayoutInflater
 * whose factory sends each tag to createView. createView loads the class (by full name for tags
 * containing "api.navi", otherwise with each widget package prefix) and records either the
 * constructor or the miss in ViewCache. A null return from the factory lets the inflater create
 * the view itself.
 */
package com.amap.api.col.offline;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;

public final class InflaterContextWrapper extends ContextThemeWrapper {
    /**
     * Prefixes tried in order for short tag names; the first that loads wins, e.g. "Button" tries
     * "android.widget.Button" before the other two.
     */
    private static final String[] WIDGET_PACKAGES = {"android.widget", "android.webkit", "android.app"};

    private ViewCache cache = new ViewCache();
    private LayoutInflater inflater;
    private Resources resources;
    private LayoutInflater.Factory factory = new LayoutInflater.Factory() {
        public final View onCreateView(String name, Context context, AttributeSet attrs) {
            View view = createView(name, context, attrs);
            return view;
        }
    };
    private ClassLoader classLoader;

    public InflaterContextWrapper(Context context, int themeResId, ClassLoader loader) {
        super(context, themeResId);
        resources = ViewLoader.getResources();
        classLoader = loader;
    }

    /**
     * Names already rejected return null at once; a found constructor is reused, so a class is
     * looked up only once per wrapper unless its constructor lookup failed, which is not recorded.
     */
    private View createView(String name, Context context, AttributeSet attrs) {
        View view = null;
        Class viewClass = null;
        if (cache.missingViews.contains(name)) {
            return null;
        }
        Constructor constructor = cache.constructors.get(name);
        if (constructor == null) {
            boolean usable;
            try {
                if (name.contains("api.navi")) {
                    viewClass = classLoader.loadClass(name);
                } else {
                    String[] packages = WIDGET_PACKAGES;
                    int count = packages.length;
                    int i = 0;
                    while (i < count) {
                        String packageName = packages[i];
                        try {
                            viewClass = classLoader.loadClass(packageName + "." + name);
                            break;
                        } catch (Throwable e) {
                            i += 1;
                        }
                    }
                }
                // only views loaded by this class loader, never ViewStub
                usable = viewClass != null && viewClass != ViewStub.class
                        && viewClass.getClassLoader() == classLoader;
            } catch (Throwable e) {
                usable = false;
            }
            if (!usable) {
                cache.missingViews.add(name);
                return null;
            }
            try {
                // Only the (Context, AttributeSet) constructor is used, the form LayoutInflater
                // uses for XML views; without it null is returned.
                constructor = viewClass.getConstructor(new Class[]{Context.class, AttributeSet.class});
                cache.constructors.put(name, constructor);
            } catch (Throwable e) {
                constructor = null;
            }
        }
        if (constructor != null) {
            try {
                view = (View) constructor.newInstance(new Object[]{context, attrs});
            } catch (Throwable e) {
                return view;
            }
        }
        return view;
    }

    /**
     * Resources from ViewLoader take priority so inflated layouts resolve their IDs against them;
     * the base context's resources serve only when none were supplied.
     */
    public final Resources getResources() {
        if (resources != null) {
            return resources;
        }
        return super.getResources();
    }

    public final Object getSystemService(String name) {
        // Only the layout inflater request is intercepted; it is built once and then reused.
        if ("layout_inflater".equals(name)) {
            if (inflater == null) {
                LayoutInflater systemInflater = (LayoutInflater) super.getSystemService(name);
                if (systemInflater != null) {
                    inflater = systemInflater.cloneInContext(this);
                }
                inflater.setFactory(factory);
                // The final clone takes over the factory set on the first one, so every inflater
                // returned routes tags through createView.
                inflater = inflater.cloneInContext(this);
            }
            return inflater;
        } else {
            return super.getSystemService(name);
        }
    }

    /**
     * Per-wrapper cache keyed by the tag name exactly as written in the layout.
     */
    public final class ViewCache {
        public HashSet<String> missingViews = new HashSet<>();
        public HashMap<String, Constructor<?>> constructors = new HashMap<>();
    }
}
