/*
 * Stores game state in a SQLite file: a saved_game key-value table keyed by DbParam names, a
 * levels table of per-level score and fame, and an errors table read back for reports. Each public
 * method opens the database into the shared mDB field and closes it again, and all are
 * synchronized on the instance so these open-close cycles do not interleave. The most recently
 * constructed helper is kept statically for callers without a reference. Writes run in a
 * transaction, and a failure is logged and rolled back rather than thrown.
 */
package org.lorlaza.jewelroad.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static Logger LOG = new Logger(SQLiteHelper.class);

    /**
     * Reassigned at the start of every method, which closes it on its normal path.
     */
    private SQLiteDatabase mDB;

    private static SQLiteHelper currentInstance;

    public SQLiteHelper(Context context) {
        // Version 16; raising it runs onUpgrade on existing installs.
        super(context, "tiles.db", null, 16);
        setCurrentInstance(this);
    }

    public static SQLiteHelper getCurrentInstance() {
        return currentInstance;
    }

    /**
     * The default applies only when the key is absent; a stored value that is not an integer makes
     * Integer.valueOf throw NumberFormatException. Each call reads the whole table.
     */
    public synchronized int getNotNullIntegerValue(DbParam key, int defaultValue) {
        String valueStr = queryData().get(key);
        return valueStr != null? Integer.valueOf(valueStr) : defaultValue;
    }

    public synchronized String getRawValue(DbParam key) {
        return queryData().get(key);
    }

    public static void setCurrentInstance(SQLiteHelper currentInstance) {
        SQLiteHelper.currentInstance = currentInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists saved_game (" +
                "_id integer primary key autoincrement," +
                "_name varchar(50)," +
                "_value varchar(50))");
        db.execSQL("create table if not exists levels (" +
                "id integer primary key autoincrement," +
                "levelnum integer," +
                "levelfame integer," +
                "levelscore integer)");
        db.execSQL("create table if not exists errors (" +
                "_id integer primary key autoincrement," +
                "_text varchar(1000))");
    }

    /**
     * Only saved_game and levels are dropped, so saved values and level progress are lost while
     * the errors table survives, because onCreate uses "if not exists".
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists saved_game");
        db.execSQL("drop table if exists levels");
        onCreate(db);
    }

    /**
     * Delete then insert keeps one row per key. The caller must have opened mDB writable and
     * started the transaction.
     */
    private synchronized void insertOrUpdateData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("_name", key);
        values.put("_value", value);
        mDB.delete("saved_game", "_name='" + key + "'", null);
        mDB.insert("saved_game", "_id", values);
    }

    public synchronized void insertOrUpdateValue(DbParam key, String value) {
        LOG.i("Inserting value to DB: " + key + " - " + value);

        mDB = getWritableDatabase();
        mDB.beginTransaction();

        try {
            insertOrUpdateData(key.name(), value);
            // Reached only without an exception; otherwise endTransaction rolls the change back.
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            LOG.e(e.getMessage(), e);
        } finally {
            mDB.endTransaction();
            mDB.close();
        }
    }

    public synchronized void deleteValue(DbParam key) {
        LOG.i("Deleting value from DB: " + key);

        mDB = getWritableDatabase();
        mDB.beginTransaction();

        try {
            mDB.delete("saved_game", "_name='" + key.name() + "'", null);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            LOG.e(e.getMessage(), e);
        } finally {
            mDB.endTransaction();
            mDB.close();
        }
    }

    /**
     * Retries the read after any exception; the tenth consecutive failure throws a
     * RuntimeException wrapping the last cause.
     */
    public synchronized Map<DbParam, String> queryData() {
        int dataRequestCount = 0;

        while (true) {
            try {
                return queryData(dataRequestCount);
            } catch (Exception e) {
                dataRequestCount++;
                if (dataRequestCount >= 10) {
                    throw new RuntimeException("Could not query data from dataBase with SQLitehelper", e);
                }
            }
        }
    }

    public synchronized Map<DbParam, String> queryData(int dataRequestCount) {
        Map<DbParam, String> result = new HashMap<>();
        mDB = getReadableDatabase();
        // At most 100 rows, in descending name order; a row whose name is not a DbParam constant
        // makes valueOf throw and fails the attempt.
        Cursor cursor = mDB.query("saved_game", null, null, null, null, null, "_name desc", "100");
        int nameColNumber = cursor.getColumnIndex("_name");
        int valueColNumber = cursor.getColumnIndex("_value");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.put(DbParam.valueOf(cursor.getString(nameColNumber)), cursor.getString(valueColNumber));
            cursor.moveToNext();
        }
        cursor.close();
        mDB.close();

        LOG.i("Query result from DB: " + "size = " + result.size() + " content: " + result);
        return result;
    }

    /**
     * Maps each stored level number to {score, fame}; if a number appeared twice, the later row
     * would overwrite the earlier one.
     */
    public synchronized Map<Integer, Integer[]> queryLevelData() {
        Map<Integer, Integer[]> result = new HashMap<>();

        mDB = getReadableDatabase();
        Cursor cursor = mDB.query("levels", null, null, null, null, null, "levelnum asc");
        int levelNumColIndex = cursor.getColumnIndex("levelnum");
        int levelScoreColIndex = cursor.getColumnIndex("levelscore");
        int levelFameColIndex = cursor.getColumnIndex("levelfame");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.put(cursor.getInt(levelNumColIndex), new Integer[] {
                    //score
                    cursor.getInt(levelScoreColIndex),
                    //fame
                    cursor.getInt(levelFameColIndex)
            });
            cursor.moveToNext();
        }
        cursor.close();
        mDB.close();

        LOG.i("Query level data result from DB: " + "size = " + result.size() + " content: " + result);

        return result;
    }

    public synchronized void saveLevelData(int levelKey, int levelScore, int levelFame) {

        mDB = getWritableDatabase();
        mDB.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("levelnum", levelKey);
            values.put("levelscore", levelScore);
            values.put("levelfame", levelFame);
            // SQLite column names ignore case, so levelNum matches the levelnum column; the delete
            // leaves one row per key.
            mDB.delete("levels", "levelNum=" + levelKey, null);
            mDB.insert("levels", "id", values);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            LOG.e(e.getMessage(), e);
        } finally {
            mDB.endTransaction();
            mDB.close();
        }
    }

    public synchronized void resetLevelData() {
        mDB = getWritableDatabase();
        mDB.beginTransaction();
        try {
            mDB.delete("levels", null, null);
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            LOG.e(e.getMessage(), e);
        } finally {
            mDB.endTransaction();
            mDB.close();
        }
    }

    /**
     * Logs up to the ten newest error rows and returns the newest one's text, or null when the
     * table is empty.
     */
    public synchronized String queryAndLogExceptions() {
        LOG.i("Exception report from DB:");
        String result = null;

        mDB = getReadableDatabase();
        Cursor cursor = mDB.query("errors", null, null, null, null, null, "_id desc", "10");
        int textColNumber = cursor.getColumnIndex("_text");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LOG.i(cursor.getString(textColNumber));
            if (result == null) {
                result = cursor.getString(textColNumber);
            }
            cursor.moveToNext();
        }
        cursor.close();
        mDB.close();

        return result;
    }
}
