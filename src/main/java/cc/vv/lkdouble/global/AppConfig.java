/*
 * Holds app-wide constants: numeric result codes the server returns, flag and index values in int
 * and string form, third-party app ids, and file-system paths. The paths are built once, when the
 * class loads, from the external storage root, so they don't follow a storage change during the
 * run. Fields not marked final, such as the app ids, cache folder and default code value, can be
 * reassigned at run time, and every reader then sees the new value.
 */
package cc.vv.lkdouble.global;

import android.os.Environment;

/**
 * 各种配置
 */
public class AppConfig {
    /**
     * Preference key (in the "redPacket" file) that exit() and exitToLogin() clear on logout.
     */
    public static final String FIRST_LOGIN_PREF = "ISFRISTLOGIN";

    //红包详情滑动界面进入圈子的方向
    public static final String PACKET_DETAILS_INTO_CIRCLE = "PACKETDETAILS_INTO_CIRCLE";
    /*************************************************服务器方面异常*************************************************************/
    //系统错误，请稍后再试
    public static final int CODE_10000 = 10000;

    /*************************************************接口异常*************************************************************/
    //手机号码不能为空
    public static final int CODE_10010 = 10010;
    //手机号不合法
    public static final int CODE_10011 = 10011;
    //账户为空
    public static final int CODE_10012 = 10012;
    //验证码为空
    public static final int CODE_10013 = 10013;
    //邀请码太短
    public static final int CODE_10014 = 10014;
    //请输入密码
    public static final int CODE_10015 = 10015;
    //密码至少6位
    public static final int CODE_10016 = 10016;
    //此手机号已注册无需重复注册
    public static final int CODE_10017 = 10017;
    //请输入邀请码
    public static final int CODE_10018 = 10018;
    //两次密码不一致，请重新输入
    public static final int CODE_10019 = 10019;
    //当前支付账户还未注册
    public static final int CODE_10026 = 10026;
    //当前账户已经注册
    public static final int CODE_10027 = 10027;
    //支付密码不能为空
    public static final int CODE_10028 = 10028;
    //加密串不能为空
    public static final int CODE_10029 = 10029;
    //当前支付账户还未注册
    public static final int CODE_10030 = 10030;
    //验证码或者账户不能为空
    public static final int CODE_10031 = 10031;
    // 验证码错误,请根据提示操作
    public static final int CODE_10032 = 10032;

    //邀请码为空
    public static final int CODE_10020 = 10020;
    //数字少于6位
    public static final int CODE_10021 = 10021;
    //超过10位
    public static final int CODE_10022 = 10022;
    //验证码无效
    public static final int CODE_10023 = 10023;
    //密码输入不一致
    public static final int CODE_10024 = 10024;
    //选择的领取单位有误
    public static final int CODE_10025 = 10025;

    //统计友盟注册AppKey
    public static String PUSH_APP_KEY = "YOUR_UMENG_APP_KEY";

    /*************************************************重复的code*************************************************************/
    //账户为空
    public static final int CODE_10030_ALT = 10030;
    // 验证码错误,请根据提示操作
    public static final int CODE_10031_ALT = 10031;

    /*************************************************标记*************************************************************/
    //　接口返回判断是否参加接口比较
    public static final int TYPE_ONE = 1;
    /**
     * TYPE_ONE and TYPE_TWO are for int fields; TYPE_ONE_TEXT and TYPE_TWO_TEXT carry the same
     * values for comparing string fields.
     */
    public static final int TYPE_TWO = 2;
    public static final String TYPE_ONE_TEXT = "1";
    public static final String TYPE_TWO_TEXT = "2";
    //wifi下自动播放的key
    public static final String AUTO_PLAY_WIFI_KEY = "WIFI_AUTO_PLAYER";
    /**
     * Mode values "1" to "4" as strings; compare with equals, not ==, because strings read from
     * responses or extras are separate objects.
     */
    public static final String MODE_ONE_TEXT = "1";
    public static final String MODE_TWO_TEXT = "2";
    public static final String MODE_THREE_TEXT = "3";
    public static final String MODE_FOUR_TEXT = "4";


    /*****************************外部第三方APP信息*************************************/
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /*****************************相关信息*************************************/
    public static final String EXTERNAL_ROOT_DIR = Environment.getExternalStorageDirectory().getPath();
    /**
     * Ends with a slash, so IMAGE_CACHE_DIR becomes <root>/redPacket/cacheImg with none;
     * LKGlideModules uses that path as its disk cache folder.
     */
    public static final String APP_CACHE_DIR = EXTERNAL_ROOT_DIR + "/redPacket/";
    public static String IMAGE_CACHE_DIR = APP_CACHE_DIR + "cacheImg";
    public static String DOUBLE_IMAGE_FILE_NAME = "doubleImage.jpg";
    /**
     * Screenshot and camera folders under the storage root, with no trailing slash; add "/" before
     * joining a file name.
     */
    public static String SCREENSHOTS_PICTURES_DIR = EXTERNAL_ROOT_DIR + "/Pictures/Screenshots";
    public static String SCREENSHOTS_DCIM_DIR = EXTERNAL_ROOT_DIR + "/DCIM/Screenshots";
    public static String CAMERA_DIR = EXTERNAL_ROOT_DIR + "/DCIM/Camera";
    public static String DRAW_LAYOUT_IMAGE_NAME = "drawlayoutimg.png";
    /**
     * Ends in "/.", so appending a name makes a hidden entry: HIDDEN_DATA_DIR + "cache" gives
     * <root>/Android/data/cc.vv.lkdouble/.cache.
     */
    public static String HIDDEN_DATA_DIR = EXTERNAL_ROOT_DIR + "/Android/data/cc.vv.lkdouble/.";
    public static String APP_DATA_DIR = EXTERNAL_ROOT_DIR + "/Android/data/cc.vv.lkdouble/";
    /**
     * ONE_TEXT equals TYPE_ONE_TEXT and MODE_ONE_TEXT, so any of them matches the same string "1".
     */
    public static final String ZERO_TEXT = "0";
    public static final String ONE_TEXT = "1";

    /*************************************************参数相关*************************************************************/
    public static final int INDEX_0 = 0;
    /**
     * Each INDEX_n equals n, covering 0 to 9.
     */
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;

    /*****************************红包信息*************************************/
    //默认红包code值
    public static  String DEFAULT_CODE_VALUE = "88888888";
}
