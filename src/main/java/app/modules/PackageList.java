/*
 * Supplies the module factory list; the context is ignored and getPackages returns a new empty
 * list on every call.
 */
package app.modules;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.factory.ModuleFactory;

/**
 * The module factories the app is built with, for ModuleRegistry. The app declares none.
 */
public class PackageList {

    public PackageList(Context context) {
    }

    public List<ModuleFactory> getPackages() {
        return new ArrayList<>();
    }
}
