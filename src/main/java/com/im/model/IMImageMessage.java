/*
 * A message whose content is an image, read through getImage.
 */
package com.im.model;

public interface IMImageMessage extends IMMessage {
    IMImage getImage();
}
