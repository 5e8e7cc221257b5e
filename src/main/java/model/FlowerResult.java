/*
 * Serializable candidate; in the tests the first candidate scores 100 and later ones score less.
 */
package model;

import java.io.Serializable;

/**
 * 识别结果中的一个候选; id是上传记录的id
 */
public class FlowerResult implements Serializable {
    public String id;
    public String name;
    public String description;
    public double score;
    public String imageUrl;
}
