// Stand-in for the Tencent IM SDK and its service: an image kept by the service (uuid, url of the kept copy, width and height).
package com.tencent.imsdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TIMImage {
    private final String uuid;
    private final File kept;
    private final int width, height;

    TIMImage(String uuid, File kept, int width, int height) {
        this.uuid = uuid;
        this.kept = kept;
        this.width = width;
        this.height = height;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return "file://" + kept.getPath();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Writes the kept copy to path. */
    public void getImage(String path, TIMCallBack cb) {
        try {
            Files.copy(kept.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            StandInService.ok(cb);
        } catch (IOException e) {
            StandInService.fail(cb, StandInService.ERR_FILE, "download failed: " + e);
        }
    }
}
