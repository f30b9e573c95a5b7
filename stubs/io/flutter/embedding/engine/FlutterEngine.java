// Stand-in for Flutter's Android embedding: the engine, holding the messenger that Dart talks
// through, the plugins and the platform view registry.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PluginRegistry plugins = new PluginRegistry(messenger);
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }
}
