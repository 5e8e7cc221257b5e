/*
 * Serializable record whose public fields are filled from server answers and read directly. The
 * nested publisher and candidates travel with it when it is serialized.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条上传的识花记录(图片、位置、上传者、当前花名与鉴定状态), 在Intent中传递
 */
public class FlowerInfo implements Serializable {
    public String flowerId;         // 记录id
    public String flowerName;       // 当前得票最多的花名
    public String selectedName;     // 当前用户选定的花名
    public String tagName;          // 所列用户给这条记录的标签
    public int identifyCount;       // 认定当前花名的人数
    public int identifyStatus;      // -1: 当前用户尚未鉴定, 1: 已鉴定
    public int likeStatus;          // 0: 未点赞, 1: 已点赞
    public int status;              // 2: 鉴定完成
    /**
     * Same pattern as DateUtils.SERVER_FORMAT, so DateUtils.formatDate can rewrite it for display.
     */
    public String createTime;       // 上传时间 yyyy-MM-dd HH:mm:ss
    public String description;      // 花的介绍
    public String imageUrl;
    public double latitude;
    public double longitude;
    public String city;
    public String address;
    public String prefix;           // 相关花的前缀
    public String userId;           // 所属用户
    public UserInfo publisher;      // 上传者
    /**
     * Null unless something sets it, because the class gives no default list.
     */
    public ArrayList<FlowerResult> candidates; // 识别候选
}
