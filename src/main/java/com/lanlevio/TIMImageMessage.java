/*
 * Resolves the displayable image for a message whose first element is an image. For messages sent
 * by this user, getImage prefers the local source file when its size can be read. Otherwise it
 * takes the first entry of the element's image list and uses the cached download path if
 * DownloadUtil has one. If there is no cached file, it uses the remote URL and starts a download
 * that posts a message update event on success, so a later getImage call can pick up the local
 * file. getExtra turns the result into a map, or null when there is no image.
 */
package com.lanlevio;

import android.text.TextUtils;

import com.im.event.IMMessageEvent;
import com.im.model.IMImage;
import com.im.model.IMImageMessage;
import com.im.model.IMMessageType;
import com.selbelia.util.ImageUtil;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;

import java.util.Map;

/**
 * IM图片消息
 */
public class TIMImageMessage extends TIMBaseMessage implements IMImageMessage {

    TIMImageMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public IMImage getImage() {
        if (timMessage.getElementCount() > 0 && timMessage.getElement(0).getType() == TIMElemType.Image) {
            TIMImageElem imageElem = (TIMImageElem) timMessage.getElement(0);

            IMImage image = null;
            // Only the user's own messages use the element's local path, as with an image message
            // the factory creates from a file path.
            if (!TextUtils.isEmpty(imageElem.getPath()) && isSelf()) {
                image = getLocalIMImage(imageElem.getPath());
            }
            if (image == null && imageElem.getImageList() != null && imageElem.getImageList().size() > 0) {
                // Only the first entry of the image list is used.
                TIMImage timImage = imageElem.getImageList().get(0);
                image = new IMImage();

                String imagePath = DownloadUtil.getImagePath(timImage.getUuid());
                if (imagePath != null) {
                    image.setLocal(true);
                    image.setPath(imagePath);

                    int degree = ImageUtil.getBitmapDegree(imagePath);
                    image.setWidth(timImage.getWidth());
                    image.setHeight(timImage.getHeight());

                    //如果图片有旋转，改用本地图像实际的宽高
                    if (degree != 0) {
                        int[] imageSize = ImageUtil.getImageSize(imagePath);
                        if (imageSize[0] != 0 && imageSize[1] != 0) {
                            image.setWidth(imageSize[0]);
                            image.setHeight(imageSize[1]);
                        }
                    }
                } else {
                    image.setLocal(false);
                    image.setPath(timImage.getUrl());
                    // Every getImage call that finds no cached file reaches this download request.
                    // An error is ignored, and the remote URL stays in use.
                    DownloadUtil.downLoadImage(timImage, new DownloadUtil.DownloadCallback() {
                        @Override
                        public void onSuccess(String path) {
                            IMMessageEvent.getInstance().onUpdateMessage (TIMImageMessage.this);
                        }

                        @Override
                        public void onError(int code, String desc) {

                        }
                    });

                    image.setWidth(timImage.getWidth());
                    image.setHeight(timImage.getHeight());
                }
            }
            return image;
        }
        return null;
    }

    private IMImage getLocalIMImage(String localPath) {
        int[] size = ImageUtil.getImageSize(localPath);
        // A non-positive side returns null, so getImage falls back to the element's image list.
        if (size[0] > 0 && size[1] > 0) {
            IMImage image = new IMImage();
            image.setLocal(true);
            image.setPath(localPath);
            image.setWidth(size[0]);
            image.setHeight(size[1]);
            return image;
        }
        return null;
    }

    @Override
    public IMMessageType getMessageType() {
        return IMMessageType.Image;
    }

    @Override
    public String getSummary() {
        String msg = getRevokeSummary();
        if (msg != null) {
            return msg;
        }
        return "[图片]";
    }

    @Override
    public Map<String, Object> getExtra() {
        IMImage image = getImage();
        if (image != null) {
            return image.toMap();
        }
        return null;
    }
}
