// Stand-in for Flutter's Android embedding: the engine's plugin list. Added plugins are attached
// to the engine at once; ActivityAware ones follow the host activity.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {

    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(BinaryMessenger messenger) {
        binding = new FlutterPlugin.FlutterPluginBinding(messenger);
    }

    /**
     * Unlike Flutter, a plugin already added is added and attached again, and one added after
     * attachToActivity never gets onAttachedToActivity.
     */
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void attachToActivity(Activity activity) {
        ActivityPluginBinding activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
