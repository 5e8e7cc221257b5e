/*
 * Builds the photo album list from MediaStore. One query returns the JPEG and PNG images, newest
 * modification first, and each row's file path is grouped under its parent directory. The result
 * maps a directory path to an ImageFolder, plus a fixed entry keyed by 所有图片 that collects the
 * images of every folder. Each Image object is shared by the two lists it lands in, and both lists
 * keep the query's newest-first order because rows are appended as they are read.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import album.Image;
import album.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumLoader {

    /**
     * 扫描给定的context上下文，按专辑来分组放到Map<Key,Value>中
     * Key : "保存文件的文件夹" --- 专辑
     * Value ： 专辑，包含里面的图片
     * @param context
     * @return
     */
    public static Map<String, ImageFolder> groupImagesByFolder(Context context) {
        // A HashMap gives the folders no order; only the image lists inside each folder follow the
        // query's date order.
        Map<String, ImageFolder> folderMap = new HashMap<>();

        // 先创建一个默认专辑项"所有图片"
        ImageFolder allImagesFolder = new ImageFolder();
        allImagesFolder.setName("所有图片");
        allImagesFolder.setDir("所有图片");
        allImagesFolder.setImages(new ArrayList<Image>());
        // The same string serves as key, name and dir, and the lookups below fetch the all-images
        // list by that exact key, so all four uses must stay identical.
        folderMap.put("所有图片", allImagesFolder);

        // 按专辑进行分组，将各自整理图片保存在ImageFolder里面
        // 左边是文件夹路径，右边是对应的专辑
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null,
                MediaStore.Images.Media.MIME_TYPE + " in(?, ?)", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // No cursor (provider unavailable or no permission) leaves only the default folder.
        if (cursor == null) {
            return folderMap;
        }
        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

        if (cursor.moveToFirst()) {
            do {
                String imagePath = cursor.getString(dataColumn);

                //专辑
                File parentFile = new File(imagePath).getParentFile();
                // A path with no parent is skipped entirely, so that image appears in no folder,
                // not even in 所有图片.
                if (parentFile == null) {
                    //根目录情况
                    continue;
                }
                String folderPath = parentFile.getAbsolutePath();

                //已有该路径则加入分组，首次出现则生成分组
                if (folderMap.containsKey(folderPath)) {
                    Image image = new Image(imagePath);
                    folderMap.get(folderPath).getImages().add(image);
                    folderMap.get("所有图片").getImages().add(image);
                } else {
                    ImageFolder folder = new ImageFolder();
                    List<Image> images = new ArrayList<>();
                    Image image = new Image(imagePath);
                    images.add(image);
                    folder.setImages(images);
                    folder.setDir(folderPath);
                    //专辑名
                    folder.setName(folderPath.substring(folderPath.lastIndexOf(File.separator) + 1, folderPath.length()));
                    folderMap.put(folderPath, folder);
                    //所有图片
                    folderMap.get("所有图片").getImages().add(image);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return folderMap;
    }
}
