/*
 * Runs single-table insert, delete and count operations through a SQLiteOpenHelper. Each call
 * opens the database, does its one operation and closes it in finally. Delete and count build
 * their WHERE clause from column names and bind the matching values to the placeholders.
 * Exceptions are printed and turned into a 0 result instead of being thrown.
 */
package cc.vv.lkdouble.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 单表的插入、按列等值删除和计数；每次操作后关闭数据库，出错时返回 0
 */
public class DbUtils {

    /**
     * 插入一行，返回新行的 rowid（失败为 -1，异常为 0）
     */
    public static Long insert(SQLiteOpenHelper helper, String table, HashMap<String, Object> row) {
        // Starts at 0 so an exception returns 0. That is distinct from the -1 that
        // SQLiteDatabase.insert returns when the row is rejected.
        Long ret = 0l;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Object> entry : row.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    values.putNull(entry.getKey());
                } else if (value instanceof Long) {
                    values.put(entry.getKey(), (Long) value);
                } else if (value instanceof Integer) {
                    values.put(entry.getKey(), (Integer) value);
                } else {
                    // Any type other than Long or Integer is stored as its toString text; for
                    // example Boolean true becomes "true" and a Double becomes its decimal text.
                    values.put(entry.getKey(), value.toString());
                }
            }
            ret = db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    /**
     * 删除 columns[i] = values[i]（全部满足）的行，返回删除的行数
     */
    public static int delete(SQLiteOpenHelper helper, String table, String[] columns, String[] values) {
        int ret = 0;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // The values are bound in order to the "?" placeholders, so values must have the same
            // length and order as columns.
            ret = db.delete(table, where(columns), values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    /**
     * columns[i] = values[i]（全部满足）的行数
     */
    public static int count(SQLiteOpenHelper helper, String table, String[] columns, String[] values) {
        int ret = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db.query(table, null, where(columns), values, null, null, null);
            // The count is the number of rows the cursor holds after the query, which loads all
            // matching columns.
            ret = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    /**
     * Example: {"groupTag", "groupUserNick"} becomes "groupTag = ? AND groupUserNick = ?". An
     * empty array gives an empty clause, which means no row filter.
     */
    private static String where(String[] columns) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                where.append(" AND ");
            }
            where.append(columns[i]).append(" = ?");
        }
        return where.toString();
    }
}
