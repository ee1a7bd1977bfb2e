/*
 * Decides whether a splash ad should be shown, allowing each ad once per calendar day, by keeping
 * its last show time in the splashScreenADList table. shouldShowAd reads the stored time and then
 * either starts fresh, refuses, or refreshes the time to now. The private helpers each open and
 * close the writable database around a single query, update or delete.
 */
package cc.vv.lkdouble.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.vv.lkdouble.db.DatabaseHelper;
import cc.vv.lkdouble.db.DbUtils;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKTimeUtils;

public class SplashAdDao {
    private static SplashAdDao instance = null;

    public static SplashAdDao getInstance() {
        if (instance == null) {
            synchronized (SplashAdDao.class) {
                if (instance == null) {
                    instance = new SplashAdDao();
                }
            }
        }
        return instance;
    }

    // Returns false when the ad was already recorded today
    public boolean shouldShowAd(Context context, String adId) {
        boolean ret = true;
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // A stored time of 0 means there is no row for this ad, or the read failed. In that case
        // the table is emptied so only this ad stays tracked, a row with the current time is
        // inserted, and true is returned.
        long adTime = getAdTime(helper, adId);
        if (adTime == 0l) {
            clearAdList(helper);
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("adId", adId);
            user.put("time", System.currentTimeMillis());
            DbUtils.insert(helper, "splashScreenADList", user);
        }else {
            // Same day as the stored time gives false. A different day, for example stored at
            // 23:00 and asked at 08:00 the next day, stores now and returns true.
            if (LKTimeUtils.isSameDayOfMillis(adTime, System.currentTimeMillis())) {
                ret = false;
            }else {
                updateAdTime(helper, adId, System.currentTimeMillis());
            }
        }
        return ret;
    }

    private int updateAdTime(DatabaseHelper helper, String adId, long adTime) {
        int ret = 0;
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("adId", adId);
            values.put("time", adTime);
            // Overwrites the time on rows for this ad; returns the rows changed, or 0 on error.
            ret = db.update("splashScreenADList", values, "adId = ?", new String[] {adId});
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if (db != null) {
                db.close();
            }
        }
        return ret;
    }

    private long getAdTime(DatabaseHelper helper, String adId) {
        long ret = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getWritableDatabase();
            cursor = db.query("splashScreenADList", null, "adId = ?", new String[] {adId}, null, null, null, null);
            // Keeps the time of the last matching row; stays 0 when there is no row or on an
            // exception.
            while(cursor != null && cursor.moveToNext()) {
                ret = cursor.getLong(cursor.getColumnIndex("time"));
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

    private void clearAdList(DatabaseHelper helper) {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.execSQL("DELETE FROM splashScreenADList");
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
