/*
 * Keeps the given context and returns it from getContext; while being built, it also collects
 * module factories from a PackageList and passes them to a new ModuleRegistry.
 */
package app.modules;

import android.content.Context;

import java.util.List;

import app.core.ContextProvider;
import app.factory.ModuleFactory;

public class ImageLoader extends ContextProvider {
    private final Context context;

    public ImageLoader(Context context){
        super();
        this.context = context;
        PackageList defaultPackageList = new PackageList(context);
        List<ModuleFactory> packageList = defaultPackageList.getPackages();
        ModuleRegistry moduleRegistry = new ModuleRegistry(packageList);

    }

    @Override
    public Context getContext() {
        return this.context;
    }
}
