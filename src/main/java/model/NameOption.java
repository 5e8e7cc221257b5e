/*
 * Plain holder of a name and how many people agree with it, created through its constructor.
 */
package model;

/**
 * 一条记录的候选花名及认同人数
 */
public class NameOption {
    public String id;
    public int praiseCount;
    public String name;
    public String imageUrl;

    /**
     * imageUrl is left null here, so callers set it separately.
     */
    public NameOption(String id, int praiseCount, String name) {
        this.id = id;
        this.praiseCount = praiseCount;
        this.name = name;
    }
}
