/*
 * Opens the app's single SQLite file and creates its six tables on first use. Every caller shares
 * one helper obtained through getInstance, and DbUtils runs the row operations against it.
 */
package cc.vv.lkdouble.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用本地数据库（聊天用户、删除记录、群昵称、启动广告、系统消息已读状态）
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "redPacket.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton keeps no
     * reference to an Activity. The method is synchronized so concurrent first calls build only
     * one helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id is untyped text or integer with no uniqueness constraint, so
        // duplicate rows are possible; callers use DbUtils.count to test presence.
        db.execSQL("CREATE TABLE IF NOT EXISTS userList (_id INTEGER PRIMARY KEY AUTOINCREMENT, userTag TEXT, userNick TEXT, userAvatar TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS deleteUserList (_id INTEGER PRIMARY KEY AUTOINCREMENT, userTag TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS deleteGroupList (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupTag TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS groupUserList (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupTag TEXT, groupUserNick TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS splashScreenADList (_id INTEGER PRIMARY KEY AUTOINCREMENT, adId TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS systemReadStateList (_id INTEGER PRIMARY KEY AUTOINCREMENT, adId TEXT, readState TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning the CREATE TABLE IF NOT EXISTS statements keeps existing tables and their
        // rows, and only adds tables that are missing. Changed columns in an existing table are
        // not applied.
        onCreate(db);
    }
}
