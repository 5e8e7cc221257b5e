/*
 * The path is computed once, when the class loads, so the app context must be available by then.
 */
package cache;

import java.io.File;

import app.res.AppContextHolder;

public class CachePaths {
    /** MyFlowerActivity's first page of FlowerGroups, serialized. */
    public static final String FLOWER_CACHE_FILE =
            new File(AppContextHolder.getContext().getCacheDir(), "flower_groups.dat").getPath();
}
