/*
 * Stores one page of flower records as JSON text in a single SQLite table. Each call opens its own
 * helper and closes it when done. Both methods are synchronized on the singleton, so a save and a
 * query never overlap. The database is opened through AppContextHolder's context, which must
 * already be set.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.res.AppContextHolder;
import model.FlowerInfo;

/**
 * The signed-in user's identified flowers (first page), kept in SQLite as Gson rows in list
 * order; saveAll replaces what was stored.
 */
public class IdentifyDao {
    private static final IdentifyDao INSTANCE = new IdentifyDao();
    private final Gson gson = new Gson();

    public static IdentifyDao getInstance() {
        return INSTANCE;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1 with an empty onUpgrade, so raising the version alone would leave
            // the table unchanged.
            super(context, "identify.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE identify (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public synchronized void saveAll(List<FlowerInfo> flowers) {
        Helper helper = new Helper(AppContextHolder.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Delete and inserts share one transaction: if an insert throws, endTransaction rolls back
        // and the old rows stay. An empty list leaves the table empty.
        db.beginTransaction();
        try {
            db.delete("identify", null, null);
            for (FlowerInfo flower : flowers) {
                ContentValues values = new ContentValues();
                values.put("data", gson.toJson(flower));
                db.insert("identify", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    public synchronized List<FlowerInfo> queryAll() {
        Helper helper = new Helper(AppContextHolder.getContext());
        List<FlowerInfo> list = new ArrayList<>();
        // Ordering by the autoincrement _id returns rows in the order saveAll inserted them.
        Cursor c = helper.getReadableDatabase().query("identify", new String[]{"data"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(gson.fromJson(c.getString(0), FlowerInfo.class));
            }
        } finally {
            c.close();
            helper.close();
        }
        return list;
    }
}
