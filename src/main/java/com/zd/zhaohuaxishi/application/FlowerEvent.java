/*
 * A plain carrier for EventBus posts. The constructor used decides which fields are filled; the
 * others keep their defaults of null or 0.
 */
package com.zd.zhaohuaxishi.application;

/**
 * 页面之间同步记录状态的事件(EventBus)
 */
public class FlowerEvent {
    public enum EventType {
        FLOWER_ADD_TAG, SUCCESS_CHECK, LIKE_STATUS, SUCCESS_EDIT_USERINFO, SUCCESS_LOGIN_OUT
    }

    public EventType type;
    public String flowerId;
    public String selectedName; // 用户选定或添加的花名
    public int position;        // 记录在列表中的位置
    public int likeStatus;      // LIKE_STATUS: 0 未点赞, 1 已点赞

    public FlowerEvent(EventType type) {
        this.type = type;
    }

    /** LIKE_STATUS 时 value 是点赞状态, 其它类型时是位置 */
    public FlowerEvent(EventType type, String flowerId, int value) {
        this.type = type;
        this.flowerId = flowerId;
        if (type == EventType.LIKE_STATUS) {
            likeStatus = value;
        } else {
            // E.g. (SUCCESS_CHECK, id, 3) sets position 3 and leaves likeStatus 0, while
            // (LIKE_STATUS, id, 1) leaves position 0.
            position = value;
        }
    }

    public FlowerEvent(EventType type, String selectedName, String flowerId, int position) {
        this.type = type;
        this.selectedName = selectedName;
        this.flowerId = flowerId;
        this.position = position;
    }
}
