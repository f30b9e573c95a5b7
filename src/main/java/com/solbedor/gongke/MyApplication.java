/*
 * Flutter application that runs the manifest-declared lifecycle modules after FlutterApplication
 * setup.
 */
package com.solbedor.gongke;

import com.my.ibase.ApplifecyclerInject;

import io.flutter.app.FlutterApplication;

public class MyApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        ApplifecyclerInject.onCreate(this);
    }
}
