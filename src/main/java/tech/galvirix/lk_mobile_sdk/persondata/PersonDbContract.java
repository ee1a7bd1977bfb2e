package tech.galvirix.lk_mobile_sdk.persondata;

/**
 * 用于存储个人档案的数据库表设计
 *
 */
public interface PersonDbContract {

    /**
     * 旧个人信息表名
     */
    String TABLE_OLD = "OldPersonData";
    /**
     * 新个人信息表名
     */
    String TABLE_NEW = "NEWPersonData";
    /**
     * ID（用户标识）
     */
    public static final String COL_ID = "_id";
    /**
     * 手机号码
     */
    public static final String COL_PHONE_NUMBER = "phonenumber";
    /**
     * 用户昵称
     */
    public static final String COL_NICKNAME = "nickname";
    /**
     * 用户姓名
     */
    public static final String COL_NAME = "name";
    /**
     * 性别
     */
    public static final String COL_SEX = "sex";
    /**
     * 职业
     */
    public static final String COL_PROFESSION = "profession";
    /**
     * 用户生日
     */
    public static final String COL_BIRTHDAY = "birthday";
    /**
     * 用户兴趣
     */
    public static final String COL_INTEREST = "interest";
    /**
     * 常在地
     */
    public static final String COL_ADDRESS = "address";
    /**
     * 问卷的performance
     */
    public static final String COL_PERFORMANCE = "performance";

    /**
     * OLD TABLE
     */
    String CREATE_OLD_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_OLD +
            "(" +
            COL_ID +
            " INTEGER PRIMARY KEY," +
            COL_PHONE_NUMBER +
            " TEXT," +
            COL_NICKNAME +
            " TEXT," +
            COL_NAME +
            " TEXT," +
            COL_SEX +
            " TEXT," +
            COL_PROFESSION +
            " TEXT," +
            COL_BIRTHDAY +
            " TEXT," +
            COL_INTEREST +
            " TEXT," +
            COL_ADDRESS +
            " TEXT," +
            COL_PERFORMANCE +
            " TEXT" +
            ");";


    /**
     * NEW TABLE
     */
    String CREATE_NEW_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NEW +
            "(" +
            COL_ID +
            " INTEGER PRIMARY KEY," +
            COL_PHONE_NUMBER +
            " TEXT," +
            COL_NICKNAME +
            " TEXT," +
            COL_NAME +
            " TEXT," +
            COL_SEX +
            " TEXT," +
            COL_PROFESSION +
            " TEXT," +
            COL_BIRTHDAY +
            " TEXT," +
            COL_INTEREST +
            " TEXT," +
            COL_ADDRESS +
            " TEXT," +
            COL_PERFORMANCE +
            " TEXT" +
            ");";
}
