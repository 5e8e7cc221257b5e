/*
 * Tests the CacheManager file cache and IdentifyDao, both used after AppContextHolder has been
 * given the application. The first test reads the cache file back with plain Java deserialization:
 * repeated saveAll calls add up, and clear deletes the file. The second test checks that a later
 * IdentifyDao.saveAll replaces the earlier page instead of adding to it.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.AppContextHolder;
import dao.IdentifyDao;
import model.CachedFlowerRecords;
import model.FlowerInfo;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Before
    public void setUp() {
        // Runs before each test because Robolectric gives every test a new application, and both
        // stores are used only after the holder has it.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    private static FlowerInfo flower(String id, String name) {
        FlowerInfo f = new FlowerInfo();
        f.flowerId = id;
        f.flowerName = name;
        return f;
    }

    @Test
    public void cachedRecordsAddUpUntilCleared() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        // Clearing first keeps the count free of records left behind by an earlier run.
        cache.clear(CachedFlowerRecords.class);
        cache.saveAll(Arrays.asList(flower("1", "玫瑰")));
        cache.saveAll(Arrays.asList(flower("2", "月季")));
        // The file holds a single serialized CachedFlowerRecords, read here directly to see
        // exactly what saveAll wrote.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(CacheManager.fileOf(CachedFlowerRecords.class)));
        CachedFlowerRecords read = (CachedFlowerRecords) in.readObject();
        in.close();
        // Two single-record saves give two records, kept in save order.
        assertEquals(2, read.records.size());
        assertEquals("月季", read.records.get(1).flowerName);
        cache.clear(CachedFlowerRecords.class);
        assertFalse(CacheManager.fileOf(CachedFlowerRecords.class).exists());
    }

    @Test
    public void identifyDaoKeepsOnlyTheLastSavedPageInOrder() {
        IdentifyDao dao = IdentifyDao.getInstance();
        dao.saveAll(Arrays.asList(flower("1", "玫瑰"), flower("2", "月季")));
        dao.saveAll(Arrays.asList(flower("3", "菊花"), flower("4", "兰花")));
        List<FlowerInfo> rows = dao.queryAll();
        assertEquals(2, rows.size());
        // Only the second page, ids 3 and 4, is left, in the order it was saved.
        assertEquals("3", rows.get(0).flowerId);
        assertEquals("兰花", rows.get(1).flowerName);
    }
}
