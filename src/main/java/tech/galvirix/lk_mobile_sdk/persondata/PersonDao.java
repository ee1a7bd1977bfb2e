/*
 * Reads and writes one user profile kept in two tables of the same shape, one for the previous
 * ("old") values and one for the current ("new") ones. Both go through the shared handle from
 * PersonDatabase. insertPerson fills both tables with the same row, and field updates then change
 * one table at a time; ProfileSync copies a field into the old table once the server accepts it.
 * Reads walk every row and keep the last one. They read columns by position, so they depend on the
 * column order in PersonDbContract.
 */
package tech.galvirix.lk_mobile_sdk.persondata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class PersonDao implements PersonDbContract {

    private SQLiteDatabase database;
    Context context;

    public PersonDao(Context context) {
        // The handle comes from the process-wide PersonDatabase, which leaves it null if opening
        // the database failed.
        database = PersonDatabase.getInstance(context).getDatabase();
        this.context = context;
    }

    /**
     * 获取表中数据count（有数据时为列数，无数据时为0）
     *
     * @return int
     */
    public int countOldRecords() {
        Cursor c = database.query(TABLE_OLD, null, null, null, null, null, null);
        int noOfRecords = 0;
        if (c != null && c.moveToFirst()) {
            do {
                // With the contract's ten columns (_id through performance), any non-empty table
                // yields 10, however many rows it holds.
                noOfRecords = c.getColumnCount();
            } while (c.moveToNext());
            c.close();
        }
        return noOfRecords;
    }


    /**
     * 清除所有表数据
     *
     * @param tableType type,自定义type
     * @return int
     */
    public int clearTables(int tableType) {
        int number = 0;
        // Only deletes under types 0 and 1 are counted. Type 2 clears both tables but returns 0,
        // and any other value touches nothing and returns 0.
        if (tableType == 0)
            number += database.delete(TABLE_OLD, null, null);
        else if (tableType == 1)
            number += database.delete(TABLE_NEW, null, null);
        else if (tableType == 2) {
            database.delete(TABLE_OLD, null, null);
            database.delete(TABLE_NEW, null, null);
        }
        return number;
    }

    /**
     * 更新整个表数据
     *
     * @param performance apidata
     * @return crud
     */
    public int updateOldPerformance(String performance) {
        int crud = 0;
        String WHERE = "";
        String[] WHERE_ARGS = new String[]{};
        ContentValues v = new ContentValues();
        v.put(COL_PERFORMANCE, performance);
        // The result is the number of rows update reports as changed.
        crud = database.update(TABLE_OLD, v, WHERE, WHERE_ARGS);
        return crud;
    }


    /**
     * 更新整个表数据
     *
     * @param field apidata
     * @return crud
     */
    public int updateOldField(String field, String content) {
        int crud = 0;
        // A null or empty field name skips the update and returns 0. Otherwise the name is used
        // directly as the column name, so it must be one of the contract's column names, as
        // ProfileSync passes.
        if (!TextUtils.isEmpty(field)) {
            String WHERE = "";
            String[] WHERE_ARGS = new String[]{};
            ContentValues v = new ContentValues();
            v.put(field, content);
            crud = database.update(TABLE_OLD, v, WHERE, WHERE_ARGS);
        }
        return crud;
    }


    /**
     * 插入本地用户
     *
     * @param userInfo UserInfo2
     */
    public void insertPerson(UserInfo2 userInfo, String performance) {
        if (userInfo != null) {
            ContentValues value = new ContentValues();
            value.put(COL_PHONE_NUMBER, userInfo.phoneNumber);
            value.put(COL_NICKNAME, userInfo.nickname);
            value.put(COL_NAME, userInfo.name);
            value.put(COL_SEX, userInfo.sex);
            value.put(COL_PROFESSION, userInfo.profession);
            value.put(COL_BIRTHDAY, userInfo.birthday);
            value.put(COL_INTEREST, userInfo.interest);
            value.put(COL_ADDRESS, userInfo.address);
            value.put(COL_PERFORMANCE, performance);
            // Both tables get identical rows, so old and new match until one of them is updated;
            // the insert results are not checked.
            database.insert(TABLE_OLD, null, value);
            database.insert(TABLE_NEW, null, value);
        }
    }

    /**
     * 更新整个表数据
     *
     * @param field apidata
     * @return crud
     */
    public int updateNewField(String field, String content) {
        int crud = 0;
        // Same rules as updateOldField, applied to the new table.
        if (!TextUtils.isEmpty(field)) {
            String WHERE = "";
            String[] WHERE_ARGS = new String[]{};
            ContentValues v = new ContentValues();
            v.put(field, content);
            crud = database.update(TABLE_NEW, v, WHERE, WHERE_ARGS);
        }

        return crud;
    }

    /**
     * 更新整个表数据
     *
     * @param userInfo apidata
     * @return crud
     */
    public int updateOldPerson(UserInfo2 userInfo,String performance) {
        int crud = 0;
        // A null userInfo returns 0. Null fields of a non-null userInfo are written as NULL,
        // overwriting what was stored.
        if (userInfo!=null){
            String WHERE = "";
            String[] WHERE_ARGS = new String[]{};
            ContentValues v = new ContentValues();
            v.put(COL_PHONE_NUMBER, userInfo.phoneNumber);
            v.put(COL_NICKNAME, userInfo.nickname);
            v.put(COL_NAME, userInfo.name);
            v.put(COL_SEX, userInfo.sex);
            v.put(COL_PROFESSION, userInfo.profession);
            v.put(COL_BIRTHDAY, userInfo.birthday);
            v.put(COL_INTEREST, userInfo.interest);
            v.put(COL_ADDRESS, userInfo.address);
            v.put(COL_PERFORMANCE,performance);
            crud = database.update(TABLE_OLD, v, WHERE, WHERE_ARGS);
        }
        return crud;
    }


    /**
     * 获取个人档案信息
     *
     * @return performance
     */
    public String getOldPerformance() {
        String performance = null;
        Cursor c = database.query(TABLE_OLD, null, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                // Index 9 is performance in the contract's column order. With several rows the
                // last row's value wins, and null is returned when the table is empty.
                performance = c.getString(9);
            } while (c.moveToNext());
            c.close();
        }
        return performance;
    }


    /**
     * 获取旧数据
     * @return UserInfo2
     */
    public UserInfo2 getOldPerson() {
        // The returned object is never null; with no rows every field stays null. Indices 1 to 8
        // follow the contract's column order from phonenumber to address, and performance is not
        // read.
        UserInfo2 userInfo = new UserInfo2();
        Cursor c = database.query(TABLE_OLD, null, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                userInfo.phoneNumber = c.getString(1);
                userInfo.nickname = c.getString(2);
                userInfo.name = c.getString(3);
                userInfo.sex = c.getString(4);
                userInfo.profession = c.getString(5);
                userInfo.birthday = c.getString(6);
                userInfo.interest = c.getString(7);
                userInfo.address = c.getString(8);
            } while (c.moveToNext());
            c.close();
        }
        return userInfo;
    }

    /**
     * 获取新数据
     * @return UserInfo2
     */
    public UserInfo2 getNewPerson() {
        // Uses the same positional mapping as getOldPerson, read from the new table.
        UserInfo2 userInfo = new UserInfo2();
        Cursor c = database.query(TABLE_NEW, null, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                userInfo.phoneNumber = c.getString(1);
                userInfo.nickname = c.getString(2);
                userInfo.name = c.getString(3);
                userInfo.sex = c.getString(4);
                userInfo.profession = c.getString(5);
                userInfo.birthday = c.getString(6);
                userInfo.interest = c.getString(7);
                userInfo.address = c.getString(8);
            } while (c.moveToNext());
            c.close();
        }

        return userInfo;
    }

    /**
     * 获取个人档案信息（新表第1列）
     *
     * @return String
     */
    public String getNewPhoneNumber() {
        String phoneNumber = null;
        Cursor c = database.query(TABLE_NEW, null, null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                // Index 1 is the phone number column in the schema.
                phoneNumber = c.getString(1);
            } while (c.moveToNext());
            c.close();
        }
        return phoneNumber;
    }


}
