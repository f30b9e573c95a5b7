/*
 * Builds startup modules from manifest metadata. parse reads this package's metadata bundle and
 * takes the string under the key "Applifecycler" as a class name. parseModule creates that class
 * reflectively and keeps the object only if it implements IApplifecycler. Bundle keys are unique,
 * so the list holds zero or one module; it is empty when metadata is missing or the package lookup
 * fails.
 */
package com.my.ibase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ManifestApplifecyclerParse {
    private static final String MODULE_VALUE = "Applifecycler";


    public static List<IApplifecycler> parse(Context context) {
        List<IApplifecycler> modules = new ArrayList<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                for (String key : appInfo.metaData.keySet()) {
                    if (MODULE_VALUE.equals(key)) {
                        IApplifecycler module =
                                parseModule(appInfo.metaData.getString(key));
                        if (module != null) {
                            modules.add(module);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return modules;
    }

    private static IApplifecycler parseModule(String className) {
        Object moduleObj = null;

        try {
            Class<?> clazz = Class.forName(className);

            // Needs an accessible no-argument constructor. A failed load or construction is caught
            // and leaves moduleObj null, and so is a null name from a missing or non-string
            // metadata value.
            moduleObj = clazz.newInstance();
        } catch (Exception e) {
            // Modules that cannot be instantiated are skipped
        }

        if (moduleObj instanceof IApplifecycler) {
            return (IApplifecycler) moduleObj;
        } else {
            return null;
        }

    }
}
