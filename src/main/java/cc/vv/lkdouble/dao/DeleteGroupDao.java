/*
 * Keeps a set of group tags in the local deleteGroupList table: insertGroup adds a tag only if it
 * is absent, deleteGroup removes it and containsGroup checks for it. Each lookup opens the
 * helper's writable database and closes it, along with the cursor, before returning.
 */
package cc.vv.lkdouble.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.vv.lkdouble.db.DatabaseHelper;
import cc.vv.lkdouble.db.DbUtils;

import java.util.HashMap;

public class DeleteGroupDao {
    private static DeleteGroupDao instance = null;

    public static DeleteGroupDao getInstance() {
        if (instance == null) {
            synchronized (DeleteGroupDao.class) {
                if (instance == null) {
                    instance = new DeleteGroupDao();
                }
            }
        }
        return instance;
    }

    public Long insertGroup(Context context, String groupTag) {
        Long ret = 0l;
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Returns 0 when the tag is already recorded; otherwise it returns whatever DbUtils.insert
        // returns for the new row. Because existsGroup returns false on any error, a failed lookup
        // leads to an insert attempt.
        if (!this.existsGroup(helper, groupTag)) {
            HashMap<String, Object> group = new HashMap<String, Object>();
            group.put("groupTag", groupTag);
            ret = DbUtils.insert(helper, "deleteGroupList", group);
        }
        return ret;
    }

    private boolean existsGroup(DatabaseHelper helper, String groupTag) {
        boolean ret = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db.query("deleteGroupList", null, "groupTag = ?", new String[] {groupTag}, null, null, null, null);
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

    public int deleteGroup(Context context, String groupTag) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Removes every row with this tag and returns DbUtils.delete's result.
        return DbUtils.delete(helper, "deleteGroupList", new String[]{"groupTag"}, new String[]{groupTag});
    }

    public boolean containsGroup(Context context, String groupTag) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        return this.existsGroup(helper, groupTag);
    }
}
