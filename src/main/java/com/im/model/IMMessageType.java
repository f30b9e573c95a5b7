package com.im.model;

/**
 * Each constant carries its wire name; immessage2platform sends that string out.
 */
public enum IMMessageType {

    /**
     * 未知 -> Unknow
     */
    Unknow("Unknow"),

    /**
     * 文本消息 -> Text
     */
    Text("Text"),

    /**
     * 图片消息 -> Image
     */
    Image("Image"),

    /**
     * 语音消息 -> Sound
     */
    Sound("Sound"),

    /**
     * 位置消息 -> Location
     */
    Location("Location"),

    /**
     * 文件消息 -> File
     */
    File("File"),

    /**
     * 自定义消息 -> Custom
     */
    Custom("Custom"),

    /**
     * 表情消息 -> Face
     */
    Face("Face"),

    /**
     * 群组Tips消息 -> GroupTips
     */
    GroupTips("GroupTips"),
    /**
     * 群组系统通知 -> GroupSystem
     */
    GroupSystem("GroupSystem"),

    /**
     * 关系链变更系统消息 -> SNSTips
     */
    SNSTips("SNSTips"),

    /**
     * 资料变更系统消息 -> ProfileTips
     */
    ProfileTips("ProfileTips"),

    /**
     * 视频消息 -> Video
     */
    Video("Video"),

    /**
     * 混合内容消息 -> UGC
     */
    UGC("UGC");

    /**
     * The constructor always overwrites this default.
     */
    private String type = "Unknow";
    IMMessageType(String type) {
        this.type = type;
    }
    public final String getType() {
        return type;
    }
}
