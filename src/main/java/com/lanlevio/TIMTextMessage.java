/*
 * Wraps an SDK TIMMessage as the app's text message, deriving its summary, text and extra map from
 * the message's text elements, with a revoke summary taking precedence.
 */
package com.lanlevio;

import com.im.model.IMMessageType;
import com.im.model.IMTextMessage;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.HashMap;
import java.util.Map;

class TIMTextMessage extends TIMBaseMessage implements IMTextMessage {


    public TIMTextMessage(TIMMessage timMessage) {
        super(timMessage);
    }

    @Override
    public IMMessageType getMessageType() {
        return IMMessageType.Text;
    }

    @Override
    public String getSummary() {

        // A non-null revoke summary replaces the content, and since getText and getExtra go
        // through this method they show it too.
        String summary = getRevokeSummary();


        if (summary != null)
            return summary;


        StringBuilder stringBuilder = new StringBuilder();

        // Concatenates every Text element with no separator and skips all other element types; for
        // example, elements Text "Hi ", a non-text element and Text "there" give "Hi there", and a
        // message with no text elements gives "".
        for (int j = 0; j < timMessage.getElementCount(); ++j) {
            TIMElem elem = timMessage.getElement(j);
            //获取当前元素的类型
            TIMElemType elemType = elem.getType();

            switch (elemType) {
                case Text:
                    stringBuilder.append(((TIMTextElem) elem).getText());
                    break;

            }
        }

        return stringBuilder.toString();
    }

    @Override
    public String getText() {
        return getSummary();
    }


    /**
     * 附加支持
     */
    @Override
    public Map<String, Object> getExtra() {

        Map<String, Object> extra = new HashMap<>();
        // Exposes the same string as getText under the key "text".
        extra.put("text", getText());

        return extra;

    }
}
