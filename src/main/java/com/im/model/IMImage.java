package com.im.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An image's path and size; local tells whether path is a file on this device or a remote url.
 */
public class IMImage {
    private boolean local;
    private String path;
    private int width;
    private int height;

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The map the platform side gets as an image message's extra and as imageFromGrally's answer.
     */
    public Map<String, Object> toMap() {
        // The keys are the wire format. local goes as a Boolean, width and height as Integer, and
        // path may be null.
        Map<String, Object> map = new HashMap<>();
        map.put("local", local);
        map.put("path", path);
        map.put("width", width);
        map.put("height", height);
        return map;
    }
}
