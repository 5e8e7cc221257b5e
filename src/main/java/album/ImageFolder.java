/*
 * Plain holder for an album's name, folder and image list. The name and folder can only be set
 * here, and the list is stored as given, not copied.
 */
package album;

import java.util.List;

/**
 * 专辑：文件夹路径、名字和其中的图片
 */
public class ImageFolder {
    private String name;
    private String dir;
    /**
     * Stays null until setImages is called.
     */
    private List<Image> images;

    public void setName(String name) {
        this.name = name;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
