/*
 * Type tags written into the JSON data of custom messages, marking either a group update tip or a
 * group creation.
 */
package com.selbelia;

public class IMCustomMessageType {

    //更新了群组
    public static final String GROUP_TIP = "group_tip";
    //创建了群聊
    public static final String CREATE_GROUP = "create_group";
}
