package model;

/**
 * 别人对我的上传投票或点赞时收到的消息
 */
public class FlowerMessage {
    public long id;
    public String flowerId;
    public String text;
    public String imageUrl;
    public String createTime;
    public UserInfo publisher; // 投票或点赞的人
}
