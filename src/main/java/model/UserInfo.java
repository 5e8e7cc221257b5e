/*
 * A Serializable plain holder for a user's numeric id, nickname and avatar URL.
 */
package model;

import java.io.Serializable;

/**
 * 记录的上传者
 */
public class UserInfo implements Serializable {
    public long userId;
    public String nickname;
    public String avatarUrl;
}
