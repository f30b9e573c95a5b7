/*
 * A message whose content is plain text, read through getText.
 */
package com.im.model;

public interface IMTextMessage extends IMMessage {
    String getText();
}
