package com.selbelia.util;

import java.util.Map;

/**
 * Typed reads from a platform map; a missing key, or a value of another type, gives the default.
 */
public class MapUtil {

    public static String getString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // Only a real String counts; a number under the key gives null, not its text.
        return value instanceof String ? (String) value : null;
    }

    public static boolean getBool(Map<String, Object> map, String key, boolean defaultValue) {
        Object value = map.get(key);
        // The string "true" gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // The cast is unchecked: keys are not checked to be Strings.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }
}
