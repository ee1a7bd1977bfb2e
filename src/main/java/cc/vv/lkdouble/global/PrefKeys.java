/*
 * Names the keys under which the app stores values through LKPrefUtils, plus two plain numeric
 * limits. Most keys are fixed strings, so every user on the device reads and writes the same
 * entry. Only isNeedUp, isNeedRemind and streamVoiceCall fold in a user id. Those three read the
 * value saved under userId at the moment of the call, so a caller that keeps a returned key in a
 * variable still points at the previous user's entry after the id is replaced. Saving the id comes
 * first; until then the three methods use the default they pass to getString.
 */
package cc.vv.lkdouble.global;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;

/**
 * Keys into LKPrefUtils storage. The three keys above userId are built on each call from the user
 * id stored at that moment, so each user who logs in gets keys of their own.
 */
public class PrefKeys {
    /**
     * 是否需要删除Mini包
     */
    public static String isNeedUp() { return LKPrefUtils.getString(PrefKeys.userId, "") + "ISNEED_UP"; }

    /**
     * 是否需要提醒公告
     */
    public static String isNeedRemind() { return LKPrefUtils.getString(PrefKeys.userId, "") + "ISNEED_REMIND"; }

    // 手机铃音与扬声器模式
    public static String streamVoiceCall() { return LKPrefUtils.getString(PrefKeys.userId, "") + "STREAM_VOICE_CALL"; }

    /**
     * This field and the next are plain numbers used as limits, not keys handed to LKPrefUtils;
     * the recall limit is in seconds, so 100 means a window of 100 seconds.
     */
    public static final int recallTimeLimit = 100;                   //聊天支持消息撤回的时间限制，单位：秒
    public static final int maxDeleteCount = 500;                   //多选删除的最大消息数

    /**
     * From here on each constant is a key, and what storage sees is the quoted text, not the Java
     * name: renaming a constant is harmless, while editing its string leaves values saved under
     * the old text unread.
     */
    public static final String touchIdIsOpen = "TOUCH_ID_IS_OPEN";                    //toucchId是否开启

    public static final String userInviteCode = "USER_INVITE_CODE";                    //我的个人邀请码
    public static final String userInviteNum = "USER_INVITE_NUM";                    //我的个人邀请数量
    public static final String userInviteIncome = "USER_INVITE_INCOME";                    //我的个人邀请收入
    public static final String imNoDisturbing = "IMMODEL_NO_DISTURBING";              //聊天 全局设置：消息免打扰不提醒设置的开关值
    /**
     * Unlike its neighbours this is not a complete key; it has to be joined with a conversation
     * identifier before use, which gives each conversation its own pin flag.
     */
    public static final String topStatusPrefix = "IM_TOP_STATUS_";                   //会话置顶（加会话标识），int 1 置顶 0 不置顶
    public static final String pushEnabled = "PUSH_ENABLED";                        //消息提醒（推送）开关

    public static final String searchPacketId = "SEARCHPACKET_ID";                    //红包id
    public static final String searchPacketName = "SEARCHPACKET_NAME";                    //红包name
    public static final String zfbWithdrawAccount = "ZFB_WITHDRAW_ACCOUNT";
    public static final String zfbWithdrawAccountId = "ZFB_WITHDRAW_ACCOUNT_ID";

    /**
     * 普通
     */
    public static final String userId = "USER_ID";                      //id
    /**
     * The key just above is the one the three key-building methods read, so its text feeds every
     * per-user key; changing it cuts those keys off from the id saved under the old text.
     */
    public static final String userToken = "USER_TOKEN";
    public static final String userMobile = "USER_MOBILE";
    public static final String imLinkStatus = "IM_LINK_STATUS";
    public static final String notifyUserRequestAdd = "NOTIFY_USER_REQUESTADD";
    public static final String userName = "USER_NAME";
    public static final String userNick = "USER_NICK";
    public static final String userSex = "USER_SEX";
    public static final String userBirth = "USER_BIRTH";
    public static final String userArea = "USER_AREA";                 //地区
    public static final String userEmail = "USER_EMAIL";
    public static final String userProgress = "USER_PROGRESS";
    public static final String userThumbAvatar = "USER_THUMB_AVATAR";
    public static final String userBigHead = "USER_BIG_HEAD";
    public static final String userInterest = "USER_INTEREST";      //感兴趣的
    public static final String userProfession = "USER_PROFESSION";      //社会版块
    public static final String userCreateDate = "USER_CREATEDATE";
    public static final String userReward = "USER_REWARD";          //邀功金
    public static final String userInvitePrize = "USER_INVITE_PRIZE";    //邀请好友获得的奖励金
    public static final String userMoney = "USER_MONEY";              //余额
    public static final String userLevel = "USER_LEVEL";              //用户等级
    public static final String userPointNum = "USER_POINT_NUM";              //用户的积分
    public static final String userWithdrawPassword = "USER_WITHDRAW_PASSWORD";              //用户的提现密码
    public static final String userMinPayment = "USER_MIN_PAYMENT";
    public static final String userBalanceCharge = "USER_BALANCE_CHARGE";

    public static final String gainPacketProgressSpan = "GAIN_PACKET_PROGRESS_SPAN";        //红包支持进度代量
    public static final String levelCurrent = "LEVEL_CURRENT";
    public static final String levelMax = "LEVEL_MAX";
    public static final String levelMin = "LEVEL_MIN";

    public static final String incomeToday = "INCOME_TODAY";              //今日收益
    public static final String incomeAll = "INCOME_ALL";              //总收益
    public static final String incomeYesterday = "INCOME_YESTADAY";              //昨日收益

    public static final String cleanAccount = "CLEAN_ACCOUNT";              //是否是注销后重新登录

    public static final String searchPacket = "SEARCH_PACKET";                      //搜到红包id
    public static final String robPacket = "ROB_PACKET";                      //抢到红包id
    public static final String openPacket = "OPEN_PACKET";                      //拆开红包id
    public static final String packetDetailMoney = "PACKET_DETAIL_MONEY";             //拆开红包
    public static final String packetDetailShare = "PACKET_DETAIL_SHARE";             //拆开红包id
    public static final String updateVersionCode = "UPDATE_VERSION_CODE";          //版本号更新


    //检查存储
    public static final String sharePacket = "SHARE_PACKET";             //分享红包大全
    public static final String selfInformation = "SELF_INFORMATION";       //切换地点是否能报红包
    public static final String selfImageHead = "SELF_IMAGE_HEAD";          //更换头像是否成功
    public static final String complentInfo = "COMPLENT_INFO";             //完善信息
    public static final String noComplemtBack = "NO_COMPLEMT_BACK";       //不完善信息点返回
    public static final String quanZiShare = "QUAN_ZI_SHARE";            //分享大圈子

    //探包主题
    public static final String dynamicResourcePacketHoneBg = "DYNAMIC_RESOURCE_PACKET_HONE_BG";
    public static final String dynamicResourcePacketSerachBtn = "DYNAMIC_RESOURCE_PACKET_SERACH_BTN";
    public static final String dynamicResourcePacketSerachClickBtn = "DYNAMIC_RESOURCE_PACKET_SERACH_CLICK_BTN";
    public static final String dynamicResourceClickVoice = "DYNAMIC_RESOURCE_CLICK_VOICE";
    public static final String dynamicResourceOpenVoice = "DYNAMIC_RESOURCE_OPEN_VOICE";
    public static final String dynamicResourceSpanImgBtn = "DYNAMIC_RESOURCE_SPAN_IMG_BTN";
    public static final String dynamicResourceCountdownPic = "DYNAMIC_RESOURCE_COUNTDOWN_PIC";

    //是否需要更新主题资源
    public static final String isUpdatePacketHoneBg = "ISUPDATE_PACKET_HONE_BG";
    /**
     * These seven keys name the same theme elements, in the same order, as the seven
     * dynamicResource keys above, giving one update flag per resource.
     */
    public static final String isUpdatePacketSerachBtn = "ISUPDATE_PACKET_SERACH_BTN";
    public static final String isUpdatePacketSerachClickBtn = "ISUPDATE_PACKET_SERACH_CLICK_BTN";
    public static final String isUpdateClickVoice = "ISUPDATE_CLICK_VOICE";
    public static final String isUpdateOpenVoice = "ISUPDATE_OPEN_VOICE";
    public static final String isUpdateSpanImg = "ISUPDATE_SPAN_IMG";
    public static final String isUpdateCountDownImg = "ISUPDATE_COUNT_DOWN_IMG";

    public static final String themeIsChange = "THEME_IS_CHANGE";

    public static final String rankXyData = "RANK_XY_DATA";
    public static final String rankRmData = "RANK_RM_DATA";

    //收发红包
    public static final String receiveRedPacket = "RECEIVE_RED_PACKET";
    public static final String sendRedPacket = "SEND_RED_PACKET";
    public static final String earning = "EARNING";
}
