/*
 * A message that carries a command flag plus a type string and a data string.
 */
package com.im.model;

public interface IMCustomMessage extends IMMessage {

    boolean isCMDMessage();

    String getType();

    String getData();
}
