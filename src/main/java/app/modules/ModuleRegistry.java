/*
 * Maps each module factory by the type it reports, so a later factory with the same type replaces
 * an earlier one.
 */
package app.modules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.factory.ModuleFactory;

/**
 * Registry of module factories keyed by their type.
 */

public final class ModuleRegistry {
    private Map<Class<?>, ModuleFactory> factories = new HashMap<>();
    ModuleRegistry(List<ModuleFactory> packages) {
        new HashMap<>();
        // A null list leaves the map empty.
        if(packages == null) {
            return;
        }
        for (ModuleFactory packager : packages) {
            factories.put(packager.getType(), packager);
        }
    }
}
