/*
 * Represents SDK messages of no handled type, reporting Unknow as their type and a fixed upgrade
 * notice as their summary.
 */
package com.lanlevio;

import com.im.model.IMMessageType;
import com.tencent.imsdk.TIMMessage;

import java.util.HashMap;
import java.util.Map;

class TIMUnKnowMessage extends TIMBaseMessage {


    TIMUnKnowMessage(TIMMessage timMessage) {
        super(timMessage);
    }

    @Override
    public IMMessageType getMessageType() {
        return IMMessageType.Unknow;
    }


    @Override
    public Map<String, Object> getExtra() {

        Map<String, Object> extra = new HashMap<>();
        extra.put("text", getSummary());

        return extra;
    }

    @Override
    public String getSummary() {

        // The notice is constant, ignores message content and skips any revoke check; getExtra
        // exposes it under "text".
        return "此条消息无法显示,请升级App后查看";
    }


}
