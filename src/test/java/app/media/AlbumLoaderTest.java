/*
 * Runs AlbumLoader.groupImagesByFolder against an in-memory media provider that Robolectric
 * registers under the "media" authority, so the loader's MediaStore query reaches a real SQLite
 * table. The first test inserts four rows through the ContentResolver. It checks that only the
 * JPEG and PNG rows are grouped, by parent directory and newest first, next to an all-images
 * folder. The second test swaps in a provider whose query gives no cursor and checks that the
 * loader still returns the all-images folder, empty.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import album.ImageFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlbumLoaderTest {
    /** MediaStore's image table, kept in an in-memory SQLite database. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Package-visible so a test can close it once done; it lives only as long as this provider
         * instance.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) makes an in-memory database, so each provider setup
            // starts with an empty table.
            db = SQLiteDatabase.create(null);
            // Column names equal MediaStore.Images.Media DATA, MIME_TYPE and DATE_MODIFIED, which
            // insert() below fills and the loader projects, filters and sorts on.
            db.execSQL("create table images(_data text, mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored: every query goes to the one images table, with the caller's
            // projection, selection, arguments and sort order passed straight to SQLite.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Gives back the request uri with the new row id appended; SQLiteDatabase.insert
            // returns -1 when the insert fails, and that is appended as it stands.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The loader only reads, so delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A media provider that answers no cursor, as when it is unavailable or reading is not allowed. */
    public static class NoCursorProvider extends MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor is the case the loader must survive without throwing.
            return null;
        }
    }

    /**
     * Goes through the resolver, so the row reaches whichever provider Robolectric last registered
     * for the media authority.
     */
    private static void insert(ContentResolver resolver, String path, String mime, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void groupsJpegAndPngRowsByFolderNewestFirst() {
        // Registering under "media", the authority that EXTERNAL_CONTENT_URI uses, also runs
        // onCreate, so the returned instance already holds the database.
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert(resolver, "/sdcard/DCIM/Camera/a.jpg", "image/jpeg", 1);
        insert(resolver, "/sdcard/Pictures/Flowers/b.png", "image/png", 2);
        insert(resolver, "/sdcard/DCIM/Camera/c.jpg", "image/jpeg", 3);
        // A GIF in the Camera folder with the newest time; it must be left out, or Camera would
        // hold three images and start with d.gif.
        insert(resolver, "/sdcard/DCIM/Camera/d.gif", "image/gif", 4);

        Map<String, ImageFolder> folders = AlbumLoader.groupImagesByFolder(RuntimeEnvironment.getApplication());

        // Three keys: /sdcard/DCIM/Camera, /sdcard/Pictures/Flowers and the all-images folder.
        assertEquals(3, folders.size());
        ImageFolder camera = folders.get("/sdcard/DCIM/Camera");
        assertEquals(2, camera.getImages().size());
        // c.jpg has date_modified 3, the highest in Camera, so it comes first.
        assertEquals("/sdcard/DCIM/Camera/c.jpg", camera.getImages().get(0).getPath());
        ImageFolder all = folders.get("所有图片");
        assertEquals(3, all.getImages().size());
        // The all-images folder holds c (3), b (2), a (1) in that order, which puts b at index 1.
        assertEquals("/sdcard/Pictures/Flowers/b.png", all.getImages().get(1).getPath());
        provider.db.close();
    }

    @Test
    public void noCursorLeavesOnlyTheAllImagesFolder() {
        // The query returns null here, so the loader reads no rows at all.
        Robolectric.setupContentProvider(NoCursorProvider.class, "media");
        Map<String, ImageFolder> folders = AlbumLoader.groupImagesByFolder(RuntimeEnvironment.getApplication());
        assertEquals(1, folders.size());
        assertEquals(0, folders.get("所有图片").getImages().size());
    }
}
