/*
 * Plain mutable holder for a chat's id, name, member ids and creator id.
 */
package com.im.model;

import java.util.List;

public class IMChatInfo {
    public String id;
    public String name;
    public List<String> members;
    public String createrId;
}
