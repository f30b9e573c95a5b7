/*
 * Converts between SDK messages and the app's message model in both directions. getMessage picks a
 * wrapper class by the type of a message's first element; it returns null for a null or empty
 * message and an unknown-type wrapper for any type it does not list. createIMMessage builds a
 * fresh SDK message from a type and a parameter map for text, image or custom content, wraps it
 * and sets its initial status. The conversation class then sends the wrapped SDK message.
 */
package com.lanlevio;

import com.im.model.IMMessage;
import com.im.model.IMMessageStatus;
import com.im.model.IMMessageType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.Map;

/**
 * 消息工厂
 */
class TIMMessageFactory {
    /**
     * The private constructor means only the static methods are used.
     */
    private TIMMessageFactory() {
    }

    public static IMMessage getMessage(TIMMessage timMessage) {
        if (timMessage == null) {
            return null;
        }
        if (timMessage.getElementCount() == 0) {
            //消息没有内容
            return null;
        }

        IMMessage message = null;
        // Only the first element decides the wrapper, and the wrappers read their content from
        // element 0 as well.
        TIMElem elem = timMessage.getElement(0);

        // 解析消息类型
        switch (elem.getType()) {
            case Text:
                message = new TIMTextMessage(timMessage);
                break;
            case Image:
                message = new TIMImageMessage(timMessage);
                break;
            case Custom:
                message = new TIMCustomMessage(timMessage);
                break;
            case GroupTips:
                message = new TIMGroupTipsMessage(timMessage);
                break;
            case GroupSystem:
                message = new TIMGroupSystemMessage(timMessage);
                break;
            default:
                message = new TIMUnKnowMessage(timMessage);
                break;
        }
        return message;
    }

    /**
     * The params map is read by fixed keys: "text" for text, "path" for image, and "data", "desc"
     * and "ext" for custom; any other type returns null. Values are cast to String, so a value of
     * another type throws ClassCastException.
     */
    public static IMMessage createIMMessage(IMMessageType type, Map<String, Object> params) {
        if (type == IMMessageType.Text) {
            String text = (String) params.get("text");
            return createTextMessage(text);
        } else if (type == IMMessageType.Image) {
            String path = (String) params.get("path");
            return createImageMessage(path);
        } else if (type == IMMessageType.Custom) {
            String data = (String) params.get("data");
            String ext = (String) params.get("ext");
            return createCustomMessage(data, (String) params.get("desc"), ext);
        } else {
            return null;
        }
    }

    /**
     * 创建文本消息
     *
     * @param text 消息内容
     * @return 文本消息
     */
    private static IMMessage createTextMessage(String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        IMMessage msg = new TIMTextMessage(message);
        // Sending marks the message as pending until the conversation's send callback sets
        // SendSucc or SendFail.
        msg.setStatus(IMMessageStatus.Sending);
        return msg;
    }

    /**
     * 图片消息
     *
     * @param imagePath 文件路径
     * @return 图片消息
     */
    private static IMMessage createImageMessage(String imagePath) {
        TIMMessage message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setLevel(0);
        elem.setPath(imagePath);
        message.addElement(elem);

        IMMessage msg = new TIMImageMessage(message);
        msg.setStatus(IMMessageStatus.Sending);
        return msg;
    }


    /**
     * 自定义消息
     *
     * @param data 消息内容
     * @param desc 描述
     * @param ext  扩展字段
     * @return 自定义消息
     */
    private static IMMessage createCustomMessage(String data, String desc,
                                                 String ext) {
        TIMMessage message = new TIMMessage();// 消息
        TIMCustomElem elem = new TIMCustomElem();// 消息实体
        // Both data and ext must be non-null, or getBytes throws NullPointerException. getBytes
        // uses the platform default charset, which is UTF-8 on Android and matches the UTF-8
        // decoding in TIMCustomMessage.
        elem.setData(data.getBytes());
        elem.setDesc(desc);
        elem.setExt(ext.getBytes());
        message.addElement(elem);
        // The wrapper parses data as JSON straight away, so its type and data fields are filled
        // only when data is a JSON object with those keys.
        IMMessage msg = new TIMCustomMessage(message);
        msg.setStatus(IMMessageStatus.SendSucc);
        return msg;
    }

}
