// Stand-in for the Tencent IM SDK and its service: an image element: the sender's local path, and once sent the one TIMImage of the copy the
// service keeps.
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    String path;
    final ArrayList<TIMImage> images = new ArrayList<>();

    /** The service keeps the original file whatever the level. */
    public void setLevel(int level) {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
