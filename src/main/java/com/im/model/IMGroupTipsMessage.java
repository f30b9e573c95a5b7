/*
 * Marker type for group tips messages; it adds no members of its own.
 */
package com.im.model;

public interface IMGroupTipsMessage extends IMMessage {
}
