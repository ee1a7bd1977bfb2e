/*
 * Keeps a set of user tags in the local deleteUserList table: insertUser adds a tag only if it is
 * absent, deleteUser removes it and containsUser checks for it. Each lookup opens the helper's
 * writable database and closes it, along with the cursor, before returning.
 */
package cc.vv.lkdouble.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.vv.lkdouble.db.DatabaseHelper;
import cc.vv.lkdouble.db.DbUtils;

import java.util.HashMap;

public class DeleteUserDao {
    private static DeleteUserDao instance = null;

    public static DeleteUserDao getInstance() {
        if (instance == null) {
            synchronized (DeleteUserDao.class) {
                if (instance == null) {
                    instance = new DeleteUserDao();
                }
            }
        }
        return instance;
    }

    public Long insertUser(Context context, String userTag) {
        Long ret = 0l;
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Returns 0 when the tag is already recorded; otherwise it returns whatever DbUtils.insert
        // returns for the new row. Because existsUser returns false on any error, a failed lookup
        // leads to an insert attempt.
        if (!this.existsUser(helper, userTag)) {
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("userTag", userTag);
            ret = DbUtils.insert(helper, "deleteUserList", user);
        }
        return ret;
    }

    private boolean existsUser(DatabaseHelper helper, String userTag) {
        boolean ret = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db.query("deleteUserList", null, "userTag = ?", new String[] {userTag}, null, null, null, null);
            // True when at least one row matches; an exception leaves it false.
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

    public int deleteUser(Context context, String userTag) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Removes every row with this tag and returns DbUtils.delete's result.
        return DbUtils.delete(helper, "deleteUserList", new String[]{"userTag"}, new String[]{userTag});
    }

    public boolean containsUser(Context context, String userTag) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        return this.existsUser(helper, userTag);
    }
}
