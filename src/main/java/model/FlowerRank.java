/*
 * Plain holder of a flower name and its upload count, kept in public fields.
 */
package model;

/**
 * 城市花榜的一项: 该城市上传最多的花
 */
public class FlowerRank {
    public String flowerName;
    public int count;
}
