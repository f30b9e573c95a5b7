// Stand-in for the Tencent IM SDK and its service: the kinds of message element.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Image, Custom, GroupTips, GroupSystem
}
