/*
 * Stores chat users in the "userList" table, keyed by userTag, and reads them back as UserRecord
 * objects. Both save methods call userExists first, then either updateUser or DbUtils.insert.
 * saveUserFromMessage also takes the nickname and avatar from an EMMessage's attributes, then
 * schedules a broadcast and an optional notification on the main handler. Each method that queries
 * directly opens the writable database from the DatabaseHelper singleton and closes it in finally,
 * so no open connection is shared between calls. Failures are printed and reported as false, 0, a
 * partial list or null.
 */
package cc.vv.lkdouble.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.db.DatabaseHelper;
import cc.vv.lkdouble.db.DbUtils;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.im.ChatClient;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKCommonUtils;

public class UserDao {
    private static UserDao instance = null;

    /**
     * The instance is created on first use; the lock is taken only while instance is still null.
     */
    public static UserDao getInstance() {
        if (instance == null) {
            synchronized (UserDao.class) {
                if (instance == null) {
                    instance = new UserDao();
                }
            }
        }
        return instance;
    }

    /**
     * True when at least one row has this userTag. A query exception also yields false, which
     * sends the save methods down the insert branch.
     */
    private boolean userExists(DatabaseHelper dbHelper, String userTag) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getWritableDatabase();
            cursor = database.query("userList", null, "userTag = ?", new String[]{userTag}, null, null, null, null);
            // The finally block still runs after this return, so the cursor and database are
            // closed before the caller sees the result.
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
     * Returns the number of rows changed: 0 when no row matches or the update throws.
     */
    private int updateUser(DatabaseHelper dbHelper, String userTag, String userNick, String userAvatar) {
        int result = 0;
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("userNick", userNick);
            values.put("userAvatar", userAvatar);
            result = database.update("userList", values, "userTag = ?", new String[]{userTag});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    /**
     * Delegates to DbUtils.count, with the column name and value arrays matched by position.
     */
    public int countUser(Context context, String userTag) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        return DbUtils.count(dbHelper, "userList", new String[]{"userTag"}, new String[]{userTag});
    }

    public Long saveUserFromMessage(Context context, final String tag, final EMMessage message, final boolean hasToDispatchNotification) {
        // A missing "nick" attribute falls back to the app name string resource, and a missing
        // avatar to "". The sender id becomes the userTag.
        String userNick = message.getStringAttribute("nick", LKCommonUtils.getString(R.string.app_name));
        String userAvatar = message.getStringAttribute("avatar", "");
        String userTag = message.getFrom();

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        Long id;
        // In the update branch, id is the count of affected rows, not a row id: one matching row
        // gives 1. The insert branch returns whatever DbUtils.insert returns, so callers cannot
        // tell the two cases apart by value.
        if (userExists(dbHelper, userTag)) {
            // Update.
            id = (long) updateUser(dbHelper, userTag, userNick, userAvatar);
        } else {
            // Insert.
            HashMap<String, Object> entity = new HashMap<>();
            entity.put("userTag", userTag);
            entity.put("userNick", userNick);
            entity.put("userAvatar", userAvatar);

            id = DbUtils.insert(dbHelper, "userList", entity);
        }
        // Runs 1500 ms later whether or not the save worked. The action is "BROADCAST_MSG_HASNEW"
        // plus tag, so receivers must register with the same tag suffix. The parameters are final
        // because this anonymous Runnable captures them.
        RedPacketApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("BROADCAST_MSG_HASNEW" + tag);
                intent.putExtra("MSG_HASNEW", message);
                RedPacketApplication.getContext().sendBroadcast(intent);
                // Notification handling happens only when the caller asks for it; the broadcast is
                // always sent.
                if (hasToDispatchNotification) {
                    ChatClient.getInstance().getHelper().handleMessage(message);
                }
            }
        }, 1500L);

        return id;
    }

    public Long saveUser(Context context, String userTag, String userNick, String userAvatar) {
        // The 0L default is always overwritten by one of the two branches.
        Long id = 0L;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        if (userExists(dbHelper, userTag)) {
            // Update.
            id = (long) updateUser(dbHelper, userTag, userNick, userAvatar);
        } else {
            // Insert.
            HashMap<String, Object> entity = new HashMap<>();
            entity.put("userTag", userTag);
            entity.put("userNick", userNick);
            entity.put("userAvatar", userAvatar);

            id = DbUtils.insert(dbHelper, "userList", entity);
        }

        return id;
    }

    /**
     * An inner, non-static class, so each record holds a reference to the enclosing UserDao
     * instance.
     */
    public class UserRecord {
        public String userTag;
        public String userNick;
        public String userAvatar;

        public UserRecord(String userTag, String userNick, String userAvatar) {
            this.userTag = userTag;
            this.userNick = userNick;
            this.userAvatar = userAvatar;
        }
    }

    public ArrayList<UserRecord> getAllUsers(Context context) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<UserRecord> users = new ArrayList<>();
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            database = dbHelper.getWritableDatabase();
            // No selection or order clause, so every row comes back in whatever order SQLite
            // returns them. On an exception, the rows read so far are still returned.
            cursor = database.query("userList", null, null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String userTag = cursor.getString(cursor.getColumnIndex("userTag"));
                String userNick = cursor.getString(cursor.getColumnIndex("userNick"));
                String userAvatar = cursor.getString(cursor.getColumnIndex("userAvatar"));
                UserRecord record = new UserRecord(userTag, userNick, userAvatar);
                users.add(record);
            }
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

        return users;
    }

    public UserRecord getUser(Context context, String tag) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        UserRecord record = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            database = dbHelper.getWritableDatabase();
            cursor = database.query("userList", null, "userTag = ?", new String[]{tag}, null, null, null, null);
            // If several rows share the tag, the last one read wins. record stays null when no row
            // matches or the query fails.
            while (cursor != null && cursor.moveToNext()) {
                String userNick = cursor.getString(cursor.getColumnIndex("userNick"));
                String userAvatar = cursor.getString(cursor.getColumnIndex("userAvatar"));
                // The returned userTag is the argument, not a value read from the row.
                record = new UserRecord(tag, userNick, userAvatar);
            }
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

        return record;
    }
}
