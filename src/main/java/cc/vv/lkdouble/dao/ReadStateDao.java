package cc.vv.lkdouble.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.vv.lkdouble.db.DatabaseHelper;
import cc.vv.lkdouble.db.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadStateDao {
    private static ReadStateDao instance = null;

    /**
     * Lazily created singleton with double-checked locking; the field is not volatile.
     */
    public static ReadStateDao getInstance() {
        if (instance == null) {
            synchronized (ReadStateDao.class) {
                if (instance == null) {
                    instance = new ReadStateDao();
                }
            }
        }
        return instance;
    }

    /**
     * In case there is no such AdId saved in the table, create a new unread record.
     *
     * @param context A context object
     * @param adId    An ad id
     * @return Always true.
     */
    public boolean addAdId(Context context, String adId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // The existence check and the insert are separate steps, so two concurrent calls with the
        // same id can both insert.
        if (!exists(helper, adId)) {
            HashMap<String, Object> entity = new HashMap<>();
            entity.put("adId", adId);
            // Read state is stored as the string "0" (unread) or "1" (read), and queries compare
            // against these strings.
            entity.put("readState", "0");
            DbUtils.insert(helper, "systemReadStateList", entity);
        }
        return true;
    }

    private boolean exists(DatabaseHelper dbHelper, String adId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getWritableDatabase();
            cursor = database.query("systemReadStateList", null, "adId = ?", new String[]{adId}, null, null, null, null);
            // True when at least one row matches; any exception yields false, which makes addAdId
            // insert.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return false;
    }

    /**
     * Marks the given ads as read.
     *
     * @param dbHelper         The database helper
     * @param notifiedAdIdList The list of ads to mark
     */
    private void markAdsRead(DatabaseHelper dbHelper, ArrayList<String> notifiedAdIdList) {
        // A null list is ignored; an empty list opens and closes the database without updating
        // anything.
        if (notifiedAdIdList != null) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                for (int i = 0; i < notifiedAdIdList.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("readState", "1");

                    // Ids with no row are skipped silently, since update affects zero rows; an
                    // exception stops the remaining ids.
                    database.update("systemReadStateList", values, "adId = ?", new String[]{notifiedAdIdList.get(i)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }
    }

    /**
     * Sets the read state of the given ads back to unread.
     *
     * @param context          A context object
     * @param notifiedAdIdList The list of ads to mark
     */
    public void markAdsUnread(Context context, ArrayList<String> notifiedAdIdList) {
        // Mirror of markAdsRead with state "0"; a null list does nothing.
        if (notifiedAdIdList != null) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseHelper.getInstance(context).getWritableDatabase();
                for (int i = 0; i < notifiedAdIdList.size(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("readState", "0");

                    database.update("systemReadStateList", values, "adId = ?", new String[]{notifiedAdIdList.get(i)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }
    }

    /**
     * Return unread ads of all time and make these ads as read.
     *
     * @param context The context object
     * @return Unread ads of all time
     */
    public ArrayList<String> getUnreadAdIds(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<String> adIdList = new ArrayList<>();
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            // This connection and the one opened inside markAdsRead come from the same helper;
            // both are closed in their own finally blocks.
            database = dbHelper.getWritableDatabase();
            cursor = database.query("systemReadStateList", null, "readState = ?", new String[]{"0"}, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                adIdList.add(cursor.getString(cursor.getColumnIndex("adId")));
            }

            // Runs after the cursor is fully read, so the ids returned are exactly the ones
            // flipped to read; a failure here still returns the collected list even though nothing
            // was marked.
            markAdsRead(dbHelper, adIdList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return adIdList;
    }

    /**
     * Count how many ads of the list are stored in the table.
     *
     * @param context     The context object
     * @param adIdList    A adId list
     * @return How many ads of the list are stored
     */
    public int countReadAds(Context context, ArrayList<String> adIdList) {
        int count = 0;
        if (adIdList != null) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            // Each id costs one count query; duplicates in the list are counted once per
            // occurrence.
            for (int i = 0; i < adIdList.size(); i++) {
                int result = DbUtils.count(dbHelper, "systemReadStateList", new String[]{"adId"},
                        new String[]{adIdList.get(i)});
                // The count ignores read state, so it is the number of listed ids with any stored
                // row.
                if (result != 0) {
                    count++;
                }
            }
        }

        return count;
    }

    public void clearAll(DatabaseHelper dbHelper) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            // Removes every read-state row; errors are printed and swallowed.
            database.execSQL("DELETE FROM systemReadStateList");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
}
