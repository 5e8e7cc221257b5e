/*
 * Plain holder of a message's text and time; it does not implement Serializable.
 */
package model;

/**
 * 别人对我的上传投票或点赞时收到的消息
 */
public class FlowerMessage {
    public String text;
    public String createTime;
}
