/*
 * One shared instance guards the read, append and write of the records file with its own lock;
 * clear and fileOf are not synchronized. The file name is the full class name, so a renamed class
 * reads from a new file.
 */
package cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import app.res.AppContextHolder;
import model.CachedFlowerRecords;
import model.FlowerInfo;

/**
 * Keeps one serialized object per class in the app's cache folder, in a file named after the
 * class; the recent records live in the CachedFlowerRecords file.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    static File fileOf(Class<?> type) {
        return new File(AppContextHolder.getContext().getCacheDir(), type.getName());
    }

    public void clear(Class<?> type) {
        fileOf(type).delete();
    }

    /** Adds the records to the cached CachedFlowerRecords. */
    public synchronized void saveAll(List<FlowerInfo> records) throws IOException, ClassNotFoundException {
        File file = fileOf(CachedFlowerRecords.class);
        CachedFlowerRecords cached = new CachedFlowerRecords();
        // With no file, starts from an empty CachedFlowerRecords. A file that cannot be
        // deserialized throws, and nothing is written.
        if (file.exists()) {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                cached = (CachedFlowerRecords) in.readObject();
            } finally {
                in.close();
            }
        }
        // Appends without checking for duplicates, so saving the same records twice keeps both
        // copies. The whole object is then written over the file.
        cached.records.addAll(records);
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(cached);
        } finally {
            out.close();
        }
    }
}
