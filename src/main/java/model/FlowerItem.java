/*
 * Serializable wrapper that holds one image URL in a public field.
 */
package model;

import java.io.Serializable;

/**
 * 某种花的一张图片
 */
public class FlowerItem implements Serializable {
    public String imageUrl;
}
