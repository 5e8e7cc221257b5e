/*
 * Serializable group of FlowerInfo records with a checkCount, read and written through public
 * fields.
 */
package model;

import java.io.Serializable;
import java.util.List;

/**
 * 按日期地点或按标签分组的记录
 */
public class FlowerGroup implements Serializable {
    public List<FlowerInfo> flowerList;
    public int checkCount;
}
