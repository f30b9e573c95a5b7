/*
 * Wraps a message whose first element is a custom element, decoding that element's bytes once in
 * the constructor as UTF-8 JSON into a type string and a data string. The parsed fields back
 * getType, getData, isCMDMessage and getExtra. getSummary instead reads the element's description
 * directly, and prefers the base class's revoke summary whenever that is not null.
 */
package com.lanlevio;

import com.apkfuns.logutils.LogUtils;
import com.im.model.IMCustomMessage;
import com.im.model.IMMessageType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * IM自定义消息
 */
class TIMCustomMessage extends TIMBaseMessage implements IMCustomMessage {

    // 自定义消息的类型
    private String type = null;
    private String data;

    TIMCustomMessage(TIMMessage message) {
        super(message);
        TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);
        // Element 0 is cast without a type check, so this wrapper must only be built for messages
        // whose first element is custom, as the factory's switch does.
        parse(customElem.getData());
    }

    @Override
    public IMMessageType getMessageType() {
        return IMMessageType.Custom;
    }

    @Override
    public String getSummary() {

        String msg = getRevokeSummary();
        if (msg != null) {
            return msg;
        }

        if (timMessage.getElementCount() > 0) {
            return ((TIMCustomElem) timMessage.getElement(0)).getDesc();
        } else {
            return "";
        }
    }

    /**
     * Parse errors are logged and swallowed, and any field that was not parsed stays null; for
     * example {"type":"-1"} sets type to "-1" and leaves data null.
     */
    private void parse(byte[] data) {
        try {
            String json = new String(data, "UTF-8");
            JSONObject customJson = new JSONObject(json);
            if (customJson.has("type")) {
                type = customJson.getString("type");
            }
            if (customJson.has("data")) {
                this.data = customJson.getString("data");
            }
        } catch (Exception e) {

            LogUtils.e("自定义消息解析出错");
        }
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public String getType() {
        // Returns the literal text "null" when no type was parsed, so the map built by getExtra
        // never holds a null type.
        return type == null ? "null" : type;
    }

    @Override
    public boolean isCMDMessage() {
        // A type of "-1" marks a command message, which the conversation class keeps out of its
        // last-message preview.
        return this.type != null && type.equals("-1");
    }

    @Override
    public Map<String, Object> getExtra() {
        Map<String, Object> dict = new HashMap<>();
        dict.put("type", getType());
        dict.put("data", getData());
        return dict;
    }
}
