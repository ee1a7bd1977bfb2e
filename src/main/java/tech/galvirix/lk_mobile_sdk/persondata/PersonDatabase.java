/*
 * Lazily creates one shared SQLite database holding the two profile tables and hands out its
 * writable handle. The first getInstance call opens the database, or creates it if needed. Any
 * failure is printed and leaves the handle null.
 */
package tech.galvirix.lk_mobile_sdk.persondata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PersonDatabase {
    private static final String DATABASE_NAME = "LKSDK_DB";
    private static final int DATABASE_VERSION = 2;

    private DatabaseHelper helper;
    private SQLiteDatabase database;

    /**
     * Cached after the first call and kept even after close, so later callers get this same object
     * and its closed handle.
     */
    private static PersonDatabase instance;

    private PersonDatabase(Context ctx) {
        try {
            if (helper == null) helper = new DatabaseHelper(ctx);
            if (database == null) database = helper.getWritableDatabase();
            if (database != null) {
                database.isOpen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PersonDatabase getInstance(Context ctx) {
        if (instance == null) instance = new PersonDatabase(ctx);
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        database.close();
        helper.close();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are created together, so a fresh database always has the old and the new
            // table.
            db.execSQL(PersonDbContract.CREATE_OLD_TABLE);
            db.execSQL(PersonDbContract.CREATE_NEW_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops both tables and recreates them empty, so stored profile data is
            // discarded.
            db.execSQL("DROP TABLE IF EXISTS " + PersonDbContract.TABLE_OLD);
            db.execSQL("DROP TABLE IF EXISTS " + PersonDbContract.TABLE_NEW);
            onCreate(db);
        }
    }
}
