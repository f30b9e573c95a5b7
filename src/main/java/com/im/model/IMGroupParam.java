/*
 * Mutable input for creating a group: name, avatar, type, creation message and member ids.
 */
package com.im.model;

import java.util.List;

public class IMGroupParam {
    public String name;
    public String avatar;
    public String type;
    public String createMsg;
    public List<String> membersId;
}
