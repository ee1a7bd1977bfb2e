/*
 * Stores one nickname per group tag in the local groupUserList table. saveGroupUserNick inserts a
 * row when none exists for the tag and updates it otherwise, and getGroupUserNick reads it back,
 * falling back to the USER_NICK preference. Every method opens the helper's writable database and
 * closes it, with any cursor, in a finally block. Exceptions are printed rather than thrown, so
 * callers only see default results.
 */
package cc.vv.lkdouble.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.vv.lkdouble.db.DatabaseHelper;
import cc.vv.lkdouble.db.DbUtils;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

public class GroupUserDao {
    private static GroupUserDao instance = null;

    public static GroupUserDao getInstance() {
        if (instance == null) {
            synchronized (GroupUserDao.class) {
                if (instance == null) {
                    instance = new GroupUserDao();
                }
            }
        }
        return instance;
    }

    private boolean existsGroupUser(DatabaseHelper helper, String groupTag) {
        boolean ret = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db.query("groupUserList", null, "groupTag = ?", new String[] {groupTag}, null, null, null, null);
            // True if any row exists for the tag; false on an exception.
            ret = cursor.moveToFirst();
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    private int updateGroupNick(DatabaseHelper helper, String groupTag, String groupUserNick) {
        int ret = 0;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("groupTag", groupTag);
            values.put("groupUserNick", groupUserNick);
            // Writes the same groupTag back and replaces groupUserNick on every matching row;
            // returns the number of rows changed, or 0 on error.
            ret = db.update("groupUserList", values, "groupTag = ?", new String[] {groupTag});
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    public int deleteGroupUsers(Context context, String groupTag) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Removes all rows for the tag and returns DbUtils.delete's result.
        return DbUtils.delete(helper, "groupUserList", new String[]{"groupTag"}, new String[]{groupTag});
    }

    public Long saveGroupUserNick(Context context, String groupTag, String groupUserNick) {
        Long ret = 0l;
        int suc = 0;
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Insert-or-update: the returned Long only reflects an insert. When a row already existed,
        // the update count goes to suc and the method returns 0.
        if (!this.existsGroupUser(helper, groupTag)) {
            HashMap<String, Object> groupUser = new HashMap<String, Object>();
            groupUser.put("groupTag", groupTag);
            groupUser.put("groupUserNick", groupUserNick);
            ret = DbUtils.insert(helper, "groupUserList", groupUser);
        }else {
            suc = this.updateGroupNick(helper, groupTag, groupUserNick);
        }
        // Logs both the insert result and the update count at error level.
        LKLogUtils.e(ret + "==数据库操作===" + suc);
        return ret;
    }

    public String getGroupUserNick(Context context, String groupTag) {
        // The default is the USER_NICK preference (empty if unset), returned unchanged when no row
        // matches or the query fails.
        String ret = LKPrefUtils.getString("USER_NICK","");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            db = helper.getWritableDatabase();
            cursor = db.query("groupUserList", null, "groupTag = ?", new String[] {groupTag}, null, null, null, null);
            // If several rows share the tag, the loop keeps the nickname from the last one.
            while(cursor != null && cursor.moveToNext()) {
                ret = cursor.getString(cursor.getColumnIndex("groupUserNick"));
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    public boolean containsGroupUser(Context context, String groupTag) {
        boolean ret = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            db = helper.getWritableDatabase();
            cursor = db.query("groupUserList", null, "groupTag = ?", new String[] {groupTag}, null, null, null, null);
            // Same check as existsGroupUser, but it obtains the helper from the context itself.
            ret = cursor.moveToFirst();
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }
}
