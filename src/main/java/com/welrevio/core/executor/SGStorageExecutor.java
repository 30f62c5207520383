/*
 * Keeps string key-value pairs in an SQLite table and offers typed access by storing values as
 * Gson JSON. Static methods go through one instance, whose StorageDBHelper is built from the
 * application context when the class loads. Reads and writes each reuse a cached database
 * connection. Writing a null value deletes the key, so a missing key and a null value read back
 * the same way.
 */
package com.welrevio.core.executor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrevio.core.tools.SGLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class SGStorageExecutor {

    private static final String TAG = "SGStorageExecutor";
    private static final Gson GSON = new Gson();

    private final static SGStorageExecutor instance = new SGStorageExecutor();

    /**
     * Runs during static initialisation, so SGApplicationExecutor.getApplication() must already
     * return a context the first time any storage method is called.
     */
    private SGStorageExecutor() {
        this.mHelper = new StorageDBHelper(SGApplicationExecutor.getApplication());
    }

    /**
     * The field initialiser runs before the constructor body, so the helper assigned in the
     * constructor is the value that remains.
     */
    private StorageDBHelper mHelper = null;

    public static String getStorage(String key) {
        return instance.mHelper.getString(key);
    }

    /**
     * Returns null when the key is missing or the stored text cannot be parsed into the given
     * type; parse failures are logged with the key.
     */
    public static <T> T getStorageValue(String key, Type type) {
        String json = getStorage(key);
        if (json == null) return null;
        try {
            JsonElement element = JsonParser.parseString(json);
            return GSON.fromJson(element, type);
        } catch (Throwable err) {
            SGLog.warn(TAG, "getStorageValue key:" + key +" err:" + err.getMessage());
            return null;
        }
    }

    /**
     * Falls back to def both when the stored value is null and when the lookup throws; for
     * example, a missing key with def 5 returns 5.
     */
    public static <T> T getStorageValue(String key, Type type, T def) {
        try {
            T value = getStorageValue(key, type);
            if (value != null) return value;
            return def;
        }  catch (Throwable err) {
            return def;
        }
    }

    public static void setStorage(String key, String value) {
        instance.mHelper.setString(key, value);
    }

    public static void setStorageValue(String key, Object value) {
        // A null value becomes a delete in setString, because the _value column is NOT NULL.
        if (value == null) setStorage(key, null);
        else setStorage(key, GSON.toJson(value));
    }

    static class StorageDBHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "welrevio.db";
        private static final int DB_VERSION = 1;
        private static final String TABLE_NAME = "storage";

        public StorageDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                    "_key VARCHAR PRIMARY KEY NOT NULL, " +
                    "_value TEXT NOT NULL);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DB_VERSION drops the table and recreates it empty, so every stored pair is
            // cleared.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

        /**
         * 获取读连接
         */
        private SQLiteDatabase mRDB = null;
        private SQLiteDatabase openReadLink(){
            // Reopens only when there is no cached connection or it has been closed, so later
            // reads share one connection.
            if(mRDB==null||!mRDB.isOpen()) mRDB=getReadableDatabase();
            return mRDB;
        }

        /**
         * 获取写连接
         */
        private SQLiteDatabase mWDB = null;
        private SQLiteDatabase openWriteLink(){
            if(mWDB==null||!mWDB.isOpen()) mWDB=getWritableDatabase();
            return mWDB;
        }

        /**
         关闭连接
         */
        public void closeLink(){
            if(mRDB!=null&&mRDB.isOpen()){
                mRDB.close();
                mRDB=null;
            }
            if(mWDB!=null&&mWDB.isOpen()){
                mWDB.close();
                mWDB=null;
            }
        }

        public String getString(String key) {
            SQLiteDatabase database = openReadLink();
            try (Cursor cursor = database.query(
                    TABLE_NAME,
                    null,
                    "_key=?",
                    new String[]{key},
                    null,
                    null,
                    null)) {
                // The key is the primary key, so at most one row matches; when no row matches, the
                // method falls through and returns null.
                if (cursor != null && cursor.moveToNext()) return cursor.getString(cursor.getColumnIndexOrThrow("_value"));
            }
            return null;
        }

        public void setString(String key, String value) {
            // A null key is ignored instead of being bound into the query.
            if (key == null) return;
            SQLiteDatabase database = openWriteLink();
            if (value == null) {
                database.delete(TABLE_NAME, "_key=?", new String[]{key});
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("_key", key);
            cv.put("_value", value);
            // replace inserts a new row or overwrites the existing row with the same primary key,
            // giving last-write-wins behaviour for each key.
            database.replace(TABLE_NAME, null, cv);
        }
    }
}
