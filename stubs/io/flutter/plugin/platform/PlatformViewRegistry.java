// Stand-in for Flutter's Android embedding: the platform view factories by view type.
// createView is the Dart side.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /**
     * Overwrites duplicates; Flutter keeps the first.
     */
    public void registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        factories.put(viewTypeId, factory);
    }

    /** Dart creates a view of a registered type. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        return factories.get(viewTypeId).create(context, viewId, args);
    }
}
