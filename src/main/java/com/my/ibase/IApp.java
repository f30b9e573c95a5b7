/*
 * Application base that hands itself to the manifest-declared lifecycle modules after framework
 * setup.
 */
package com.my.ibase;

import android.app.Application;

public class IApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplifecyclerInject.onCreate(this);
    }
}
