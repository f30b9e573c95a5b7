/*
 * A group system message that exposes its sub-type and the id of its group.
 */
package com.im.model;

public interface IMGroupSystemMessage extends IMMessage {
    String getSubType();

    String getGroupId();
}
