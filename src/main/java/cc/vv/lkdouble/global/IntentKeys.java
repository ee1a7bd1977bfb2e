/*
 * Names the keys under which screens pass values to each other in Intent extras and Bundles: user
 * and group identity, IM conversation and message data, photo picking, red packet state, ranking,
 * withdrawal, web page titles and URLs, and advert sources. A value must be read back with the
 * same key and the same type it was put with; a lookup under another key finds nothing, and a
 * getter for the wrong type returns null or its default. REQUEST_CODE_101 and REQUEST_CODE_102 are
 * ints for startActivityForResult, not keys.
 */
package cc.vv.lkdouble.global;

public class IntentKeys {

    /**
     * Mobile, id, nickname and avatar of a user each travel under their own key, so a receiver
     * reads each one separately.
     */
    public static final String KEY_USER_MOBILE = "USER_MOBILE";
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_USER_NICK = "USER_NICK";
    public static final String KEY_USER_AVATAR = "USER_AVATAR";

    /**
     * The group id, nick and avatar keys differ from the user keys, so a screen opened for a group
     * must read these and not the user set.
     */
    public static final String KEY_JUMP_DESCRIPTION = "JUMP_DES";
    public static final String KEY_GROUP_ID = "GROUP_ID";
    public static final String KEY_GROUP_NICK = "GROUP_NICK";
    public static final String KEY_GROUP_AVATAR = "GROUP_AVATAR";

    public static final String KEY_GROUP_MEMBER = "GROUP_MEMBER";
    public static final String KEY_CHOOSE_CITY = "CHOOSE_CITY";
    public static final String KEY_JUMP_SOURCE = "JUMP_SOURCE";
    public static final String KEY_GROUP_MAXMEMBER_NUM = "GROUP_MAXMEMBER_NUM";
    /**
     * A Serializable value such as IMObj is stored with putExtra(String, Serializable) and read
     * back with getSerializableExtra plus a cast.
     */
    public static final String KEY_IMOBJ = "IMOBJ";
    public static final String KEY_IM_CARD_ID = "IM_CARD_ID";

    public static final String KEY_IM_CARD_NICK = "IM_CARD_NICK";
    public static final String KEY_IM_CARD_AVATAR = "IM_CARD_AVATAR";
    /**
     * KEY_UPDATE_USER_NICK and KEY_UPDATE_USER_NICK_ALT hold the same string, so both name one
     * extra, and a value put under either is read by the other.
     */
    public static final String KEY_UPDATE_USER_NICK = "UPDATE_USER_NICK";
    public static final String KEY_UPDATE_USER_NICK_ALT= "UPDATE_USER_NICK";
    public static final String KEY_UPDATE_USER_INTEREST = "UPDATE_USER_INTEREST";
    public static final String KEY_UPDATE_USER_PROFESSION = "UPDATE_USER_PROFESSION";
    public static final String KEY_UPDATE_PAY_PASSWORD= "UPDATE_PAY_PASSWORD";

    //界面跳转来源
    public static final String KEY_SOURCE_INTO_CIRCLE = "SOURCE_INTO_CIRCLE";

    public static final String KEY_MOBILE_DATA = "MOBILE_DATA";
    public static final String KEY_CODE_DATA = "CODE_DATA";

    //是否有新数据
    public static final String KEY_MSG_HASNEW="MSG_HASNEW";
    public static final String KEY_PHOTOALBUMOBJ="PHOTOALBUMOBJ";
    public static final String KEY_PHOTO_TOTALNUM="PHOTO_TOTALNUM";
    public static final String KEY_CURRENT_PHOTOLIST="CURRENT_PHOTOLIST";
    public static final String KEY_CONVERSATIONTYPE="CONVERSATIONTYPE";
    public static final String KEY_PHOTO_INDEX="PHOTO_INDEX";
    public static final String KEY_ISSENDBIG="ISSENDBIG";

    public static final String KEY_IMAGEPATH="IMAGEPATH";
    public static final String KEY_CIRCLELISTDATA="CIRCLELISTDATA";
    //分享的消息
    public static final String KEY_EMMESSAGE_SHAREMSG="EMMESSAGE_SHAREMSG";
    //发送消息状态
    public static final String KEY_SENDMSG_STATUS="SENDMSG_STATUS";

    //单个聊天信息转发到群用
    public static final String KEY_MSG_ID="MSG_ID";
    //群用
    public static final String KEY_IM_TAG="IM_TAG";

    public static final String KEY_SYSTEM_NICK="SYSTEM_NICK";
    public static final String KEY_SYSTEM_AVATAR="SYSTEM_AVATAR";
    public static final String KEY_SYSTEM_ID="SYSTEM_ID";

    public static final String KEY_NOTIFIER_JUMP="NOTIFIER_JUMP";
    public static final String KEY_IS_SET_JUMP="IS_SET_JUMP";
    //系统通知消息体
    public static final String KEY_SYSTEM_MESBODY="SYSTEM_MESBODY";
    //是否进入系统界面
    public static final String KEY_IS_SYSTEM_JUMP="IS_SYSTEM_JUMP";


    /**********************************红包***********************************************/
    public static final String KEY_OPEN_PACKET_INTO_PACKETDETAILS="OPEN_PACKET_INTO_PACKETDETAILS";

    //红包ID
    public static final String KEY_REDPACKET_ID="REDPACKET_ID";

    //发送红包用户ID
    public static final String KEY_REDPACKET_FROM_ID="REDPACKET_FROM_ID";

    //发送红包用户是否自己
    public static final String KEY_REDPACKET_FROM_ISSELF="REDPACKET_FROM_ISSELF";

    //红包开启状态Code
    public static final String KEY_REDPACKET_OPEN_CODE="REDPACKET_OPEN_CODE";

    //搜索红包的状态-已过期 已领取
    public static final String KEY_REDPACKET_STATE="REDPACKET_STATE";

    //收取钱码标记
    public static final String KEY_PERSON_GAIN_CODE="PERSON_GAIN_CODE";

    //是否是用户发出的发出去的红包
    public static final String KEY_IS_RP_SEND="IS_RP_SEND";

    //是否是单聊
    public static final String KEY_IS_RP_SINGLE="IS_RP_SINGLE";

    //红包广告链接
    public static final String KEY_REDPACKET_ADDES="REDPACKET_ADDES";
    //红包金额
    public static final String KEY_REDPACKET_MONEY="REDPACKET_MONEY";
    //红包广告连接
    public static final String KEY_REDPACKET_ADLOG="REDPACKET_ADLOG";

    //往期排行期数
    public static final String KEY_PERVIOUS_RANK_PERIODS="PERVIOUS_RANK_PERIODS";
    //跳转往期排行榜的前标示
    public static final int REQUEST_CODE_101=101;
    /**
     * Request codes compared in onActivityResult; they must stay distinct from any other request
     * code the same activity uses, or results get mixed up.
     */
    public static final int REQUEST_CODE_102=102;

    //获取上月奖励
    public static final String KEY_PERVIOUS_RANK_BOUNS="PERVIOUS_RANK_BOUNS";
    //获取上月收益
    public static final String KEY_PERVIOUS_RANK_BENEFIT="PERVIOUS_RANK_BENEFIT";
    //获取上月交互数人
    public static final String KEY_PERVIOUS_RANK_SHARENUM="PERVIOUS_RANK_SHARENUM";

    //提现至银行卡的
    public static final String KEY_WITHDRAW_TO_ADDACOUNG="WITHDRAW_TO_ADDACOUNG";

    //个人设置-银行卡实名认证－－选择了银行-从哪来的
    public static final String KEY_ADDACOUNT_FROM_DATA="ADDACOUNT_FROM_DATA";

    //个人设置-银行添加班级
    public static final String KEY_ACCOUNT_LIST_DATA="ACCOUNT_LIST_DATA";

    //我的等级-规则界面
    public static final String KEY_MYLEVEL_GUIZE_TYPE="MYLEVEL_GUIZE_TYPE";
    //我的等级-规则网页链接
    public static final String KEY_MYLEVEL_GUIZE_WEBURL="MYLEVEL_GUIZE_WEBURL";

    //截屏返回登录界面鉴权时间
    public static final String KEY_AUTH_TIME="AUTH_TIME";


    //忘记密码
    public static final String KEY_IS_FORGET_PASSWORD="IS_FORGET_PASSWORD";

    //充值，提现，手续费计算的结果
    public static final String KEY_RP_DATA="RP_DATA";
    public static final String KEY_RP_STATE="RP_STATE";

    //H5界面
    public static final String KEY_H5_URL="H5_URL";
    /**
     * KEY_H5_URL and KEY_H5_TITLE travel as a pair: the page address and its title.
     */
    public static final String KEY_H5_TITLE="H5_TITLE";
    //判断是否从广告界面进入H5界面
    public static final String KEY_H5_ADVERTISE_LINK="H5_ADVERTISE_LINK";
    //投诉界面区分个人标记
    public static final String KEY_COMPLAIN_IS_PERSON="COMPLAIN_IS_PERSON";

    //红包规则
    public static final String KEY_RULES_WEB_TITLE="RULES_WEB_TITLE";
    /**
     * Rules page title and URL form a pair separate from the H5 keys, so a screen must read the
     * pair its caller wrote.
     */
    public static final String KEY_RULES_WEB_URL="RULES_WEB_URL";

    //广告
    public static final String KEY_ADVERTISE_DATAS="ADVERTISE_DATAS";

    //广告－－网页链接
    public static final String KEY_ADVWEB_TITLE="ADVWEB_TITLE";
    /**
     * Spelled ADV_WEB_URL while its title key is ADVWEB_TITLE; use each string exactly as given.
     */
    public static final String KEY_ADV_WEB_URL="ADV_WEB_URL";

    //从广告界进入登录，没登录的话　登录完成后跳转广告界面用
    public static final String KEY_IS_SPLASH_ADV="IS_SPLASH_ADV";
    //进入广告界面的ID
    public static final String KEY_ADV_ID="ADV_ID";
    //从那个界面进入的广告界面
    public static final String KEY_ADV_LOCATION="ADV_LOCATION";
}
