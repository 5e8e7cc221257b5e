/*
 * Holds the file path of one image, set once by the constructor and read back.
 */
package album;

/**
 * 相册里的一张图片（文件路径）
 */
public class Image {
    private String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
