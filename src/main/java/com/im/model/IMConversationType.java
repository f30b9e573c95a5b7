/*
 * Two kinds of conversation: one-to-one (C2C) or group.
 */
package com.im.model;

public enum IMConversationType {
    C2C, Group
}
