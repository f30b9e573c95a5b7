/*
 * Turns a group tips notification into a one-line readable summary, built once in the constructor
 * and cached. summary() dispatches on the tips type to a builder for group info changes, kicks,
 * joins or quits. Each builder re-reads the element through getElem and resolves user ids to
 * display names through the profile manager. A builder result that is empty or null, or a tips
 * type with no builder, falls back to a generic "updated group info" text. getExtra exposes only
 * that cached text.
 */
package com.lanlevio;

import android.text.TextUtils;

import com.im.IMProfileManager;
import com.im.model.IMGroupTipsMessage;
import com.im.model.IMMessageType;
import com.im.model.IMProfile;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMGroupTipsElemGroupInfo;
import com.tencent.imsdk.TIMGroupTipsGroupInfoType;
import com.tencent.imsdk.TIMGroupTipsType;
import com.tencent.imsdk.TIMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *IM群提示消息
 */
class TIMGroupTipsMessage extends TIMBaseMessage implements IMGroupTipsMessage {
    /**
     * Filled once from summary() in the constructor; getSummary and getExtra return it without
     * recomputing, so a profile name that resolves later does not change it.
     */
    String summary = "";


    TIMGroupTipsMessage(TIMMessage message) {
        super(message);

        // Runs after super(message) so timMessage is already set when getElem reads it.
        summary = summary();
    }

    @Override
    public IMMessageType getMessageType() {
        return IMMessageType.GroupTips;
    }

    private String summary() {

        String str = "";
        TIMGroupTipsElem groupTips = getElem();

        if (groupTips != null) {

            //群组信息设置通知
            TIMGroupTipsType type = groupTips.getTipsType();
            if (type == TIMGroupTipsType.ModifyGroupInfo) {
                str = modifyGroupInfoSummary();
            }
            // 踢出群提示
            else if (type == TIMGroupTipsType.Kick) {
                str = kickSummary();

            }
            //加入群组
            else if (type == TIMGroupTipsType.Join) {
                str = joinSummary();
            }
            // 退群提示
            else if (type == TIMGroupTipsType.Quit) {
                str = quitSummary();
            }
        }
        // modifyGroupInfoSummary returns null when no listed change matches, and TextUtils.isEmpty
        // treats null as empty, so that case also gets the default text.
        if (TextUtils.isEmpty(str)) {
            str = "更新了群信息";
        }
        return str;
    }

    @Override
    public String getSummary() {
        return summary;
    }


    /**
     * Returns null unless the message has at least one element and element 0 is of the group tips
     * type, which lets every builder treat null as "not this kind of tip".
     */
    public TIMGroupTipsElem getElem() {
        if (this.timMessage == null || this.timMessage.getElementCount() <= 0 || this.timMessage.getElement(0).getType() != TIMElemType.GroupTips) {
            return null;
        }
        return (TIMGroupTipsElem) this.timMessage.getElement(0);
    }

    @Override
    public Map<String, Object> getExtra() {
        Map<String, Object> dict = new HashMap<>();
        dict.put("text", getSummary());
        return dict;
    }

    // 退群提示信息
    private String quitSummary() {

        TIMGroupTipsElem elem = getElem();

        if (elem != null && elem.getTipsType() == TIMGroupTipsType.Quit) {
            // The operator is the member who left; with no id, no profile or an empty name, the
            // text falls back to one without a name.
            String quitId = elem.getOpUser();
            String quitName = "";

            if (quitId != null) {
                IMProfile quitProfile = IMProfileManager.getInstance().getIMProfile(true, quitId);
                if (quitProfile != null) {
                    quitName = quitProfile.getName();
                }
            }
            if (TextUtils.isEmpty(quitName)) {
                return "群成员退出";
            } else {
                return quitName + "退出群聊";
            }
        }
        return "群成员退出";
    }


    // 加群提示
    private String joinSummary() {
        TIMGroupTipsElem elem = getElem();
        if (elem == null || elem.getTipsType() != TIMGroupTipsType.Join) {
            return "新增群成员";
        }

        //操作者
        String userId = elem.getOpUser();
        String userName = "";

        if (userId != null) {
            IMProfile imProfile = IMProfileManager.getInstance().getIMProfile(true, userId);
            if (imProfile != null) {
                userName = imProfile.getName();
            }
        }

        //加入群的成员
        List<String> userIdList = elem.getUserList();

        // Each resolved name is followed by the enumeration comma, and ids with no profile are
        // skipped; for example ids [a, b] with names A and B give "A、B、".
        StringBuilder builder = new StringBuilder();
        for (String id : userIdList) {
            IMProfile imProfile = IMProfileManager.getInstance().getIMProfile(true, id);
            if (imProfile != null) {
                builder.append(imProfile.getName());
                builder.append("、");
            }
        }
        //如果操作者不在加入成员中，谁邀请谁加入群聊
        if (!userIdList.contains(userId)) {
            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(builder.toString())) {
                return "新增群成员";
            } else if (TextUtils.isEmpty(builder.toString())) {
                return userName + "新增了群成员";
            } else {

                // The builder is non-empty on this branch, so dropping the last character removes
                // only the trailing separator: "A、B、" becomes "A、B".
                String userList = builder.substring(0, builder.length() - 1);
                if (TextUtils.isEmpty(userName)) {
                    return userList + "加入了群聊";
                }
                return userName + "邀请" + userList + "加入了群聊";
            }

        } else {
            if (!userName.isEmpty()) {
                return userName + "加入了群聊";
            }
            return "新增群成员";
        }

    }

    // 踢出群提示
    private String kickSummary() {
        TIMGroupTipsElem elem = getElem();
        if (elem == null || elem.getTipsType() != TIMGroupTipsType.Kick) {
            return "移除群成员";
        }

        String userId = elem.getOpUser();
        String userName = "";

        if (userId != null) {
            IMProfile imProfile = IMProfileManager.getInstance().getIMProfile(true, userId);
            if (imProfile != null) {
                userName = imProfile.getName();
            }
        }
        // The kicked member ids are resolved into a comma-joined name list in the same way as in
        // joinSummary.
        List<String> userList = elem.getUserList();

        StringBuilder builder = new StringBuilder();
        for (String id : userList) {
            IMProfile imProfile = IMProfileManager.getInstance().getIMProfile(true, id);
            if (imProfile != null) {
                builder.append(imProfile.getName());
                builder.append("、");
            }
        }

        // Four outcomes: neither name is known, only the operator is known, only the kicked names
        // are known, or both are known; for example, operator A with kicked B and C gives
        // "A将B、C踢出群聊".
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(builder.toString())) {
            return "移除群成员";
        } else if (TextUtils.isEmpty(builder.toString())) {
            return userName + "移除了群成员";
        } else {
            String kickName = builder.substring(0, builder.length() - 1);
            if (TextUtils.isEmpty(userName)) {
                return kickName + "被移除群聊";
            }
            return userName + "将" + kickName + "踢出群聊";
        }
    }

    /**
     * Only the first entry in the group info list with a recognised change type decides the text,
     * and later entries are ignored. An unresolved operator leaves the text with no leading name.
     */
    private String modifyGroupInfoSummary() {
        TIMGroupTipsElem elem = getElem();

        if (elem != null && elem.getTipsType() == TIMGroupTipsType.ModifyGroupInfo) {
            //修改群的人
            String opUser = elem.getOpUser();
            String opUserName = "";

            if (opUser != null) {
                IMProfile opUserProfile = IMProfileManager.getInstance().getIMProfile(true, opUser);
                if (opUserProfile != null) {
                    opUserName = opUserProfile.getName();
                }
            }

            List<TIMGroupTipsElemGroupInfo> groupInfoList = elem.getGroupInfoList();
            for (TIMGroupTipsElemGroupInfo groupTipsElem : groupInfoList) {

                //群名称被修改
                if (groupTipsElem.getType() == TIMGroupTipsGroupInfoType.ModifyName) {
                    // The new name comes from the entry's content and is wrapped in Chinese
                    // quotation marks.
                    return opUserName + "修改群名称为“" + groupTipsElem.getContent() + "”";
                }
                //群头像被修改
                else if (groupTipsElem.getType() == TIMGroupTipsGroupInfoType.ModifyFaceUrl) {
                    return opUserName + "修改了群头像";

                }
                //修改群简介
                else if (groupTipsElem.getType() == TIMGroupTipsGroupInfoType.ModifyIntroduction) {
                    return opUserName + "修改了群简介";

                }
                //修改群公告
                else if (groupTipsElem.getType() == TIMGroupTipsGroupInfoType.ModifyNotification) {
                    return opUserName + "修改了群公告";

                }
                //修改群主
                else if (groupTipsElem.getType() == TIMGroupTipsGroupInfoType.ModifyOwner) {
                    return opUserName + "修改了群主";
                }
            }
        }
        return null;
    }

}
