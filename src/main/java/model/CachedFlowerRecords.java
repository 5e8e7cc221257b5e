/*
 * Serializable holder of FlowerInfo records. The list starts empty, not null, when the object is
 * constructed.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 缓存的最近记录
 */
public class CachedFlowerRecords implements Serializable {
    public ArrayList<FlowerInfo> records = new ArrayList<>();
}
