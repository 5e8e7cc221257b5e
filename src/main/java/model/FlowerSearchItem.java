/*
 * Plain holder of one search hit; callers read type to tell places from flowers.
 */
package model;

/**
 * 搜索结果: type 0 是景点(name为"城市:地址"), 否则是花卉
 */
public class FlowerSearchItem {
    public String name;
    public String detail;
    public String imageUrl;
    public int type;
}
