// Stand-in for Flutter's Android embedding: lets a Registrar-style (v1) plugin register on an
// engine, with the host activity given up front.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class ShimRegistrar implements PluginRegistry.Registrar {

    private final FlutterEngine engine;
    private final Activity activity;

    /**
     * Flutter's takes no activity; it arrives when the engine attaches one.
     */
    public ShimRegistrar(FlutterEngine engine, Activity activity) {
        this.engine = engine;
        this.activity = activity;
    }

    @Override
    public Activity activity() {
        return activity;
    }

    @Override
    public Context context() {
        return activity.getApplicationContext();
    }

    @Override
    public BinaryMessenger messenger() {
        return engine.getDartExecutor();
    }

    @Override
    public PlatformViewRegistry platformViewRegistry() {
        return engine.getPlatformViewRegistry();
    }
}
