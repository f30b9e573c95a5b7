/*
 * Configures the Flutter engine for the host activity. It adds MyAppPlugin through the engine's
 * plugin registry, then registers four plugins written against the older Registrar interface
 * through one ShimRegistrar bound to this activity and engine, so they reach the same engine and
 * activity.
 */
package com.solbedor.gongke;

import com.plugin.flutter_notification.FlutterNotificationPlugin;
import com.selbelia.IMPlugin;
import com.selbelia.groupavatar.IMGroupAvatarViewPlugin;
import com.sh.flutter.plugins.imagecropper.ImageCropperPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimRegistrar;
import io.flutter.plugin.common.PluginRegistry;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new MyAppPlugin());
        // The Registrar-style plugins share one registrar for this activity and engine.
        PluginRegistry.Registrar registrar = new ShimRegistrar(flutterEngine, this);
        IMPlugin.registerWith(registrar);
        FlutterNotificationPlugin.registerWith(registrar);
        IMGroupAvatarViewPlugin.registerWith(registrar);
        ImageCropperPlugin.registerWith(registrar);
    }
}
