/*
 * Names the action strings the app's components use to signal each other through broadcast
 * Intents: IM connection and message events, group and friend changes, list refreshes, share and
 * upload results, notification clearing and logout. A sender and a receiver match only when both
 * use exactly the same string, so values such as IM_HAS_NEWMSG or NOFINDUSER, which lack the
 * BROADCAST_ prefix, must be used as written. PERMISSION is a permission name, not an action; it
 * goes in the permission argument of sendBroadcast or registerReceiver.
 */
package cc.vv.lkdouble.global;

/**
 * All members are compile-time constants, so their values are copied into calling classes; callers
 * must be rebuilt after a string changes.
 */
public class BroadcastActions {
    //接收方要求发送方持有的权限（清单里同一签名才有），外部应用的广播收不到
    public static final String PERMISSION = "cc.vv.lkdouble.permission.BROADCAST";

    //分享微信成功－－带表情包
    public static final String WECHAT_SHARE_ACTION = "BROADCAST_WECHAT_SHARE";

    //IM连接状态改变
    public static final String LINKSTATUS_CHANGE_ACTION = "BROADCAST_LINKSTATUS_CHANGE";

    //IM有新的信息
    public static final String IM_NEW_MSG_ACTION = "IM_HAS_NEWMSG";

    //搜索不到用户就发此广播
    public static final String NO_FIND_USER_ACTION = "NOFINDUSER";

    //图片上传成功消息
    public static final String IMAGE_UPLOAD_SUCCESS_ACTION = "BROADCAST_IMAGE_UPSUCCESS";

    //圈子是否失败业绩断线了
    public static final String PERFORMANCE_UPDATE_ACTION = "BROADCAST_UPDATE_PERFORMANCE";

    //群信息
    public static final String GROUP_INFO_UPDATE_SUCCESS_ACTION = "BROADCAST_GROUPINFO_UPSUCCESS";

    //群昵称
    public static final String GROUP_USER_NICK_UPDATE_SUCCESS_ACTION = "BROADCAST_GROUPUSERNICK_UPSUCCESS";

    //同意用户请求
    public static final String USER_REQUEST_ADD_ACTION = "BROADCAST_USER_REQUESTADD";

    //同意用户成功处理
    public static final String USER_ACCEPT_ADD_ACTION = "BROADCAST_USER_ACCEPTADD";


    /*****************中间页************/

    //刷新最新聊天
    public static final String LAST_CHAT_REFRESH_ACTION = "BROADCAST_LASTCHAT_REFRESH";

    /**圈子**/

    //刷新最新聊天圈子
    public static final String LAST_CIRCLE_REFRESH_ACTION = "BROADCAST_LASTCIRCLE_REFRESH";



    //是否有最新消息
    public static final String MSG_HAS_NEW_ACTION = "BROADCAST_MSG_HASNEW";
    //清空消息
    public static final String MSG_CLEAR_ACTION = "BROADCAST_MSG_CLEAR";
    //显示相册列表
    public static final String PHOTO_LIST_ACTION = "BROADCAST_PHOTOLIST";

    //群组解散状态
    public static final String GROUP_DELETE_ACTION = "BROADCAST_GROUP_DELETE";

    //更新群组列表
    public static final String GROUP_LIST_REFRESH_ACTION = "BROADCAST_GROUPLIST_REFRESH";

    //群组删除一些用户
    public static final String GROUP_REMOVE_ACTION = "BROADCAST_GROUP_REMOVE";

    //群组添加用户
    public static final String GROUP_ADD_ACTION = "BROADCAST_GROUP_ADD";
    //群组更新头像
    public static final String GROUP_STATE_USER_AVATAR_ACTION = "BROADCAST_GROUP_STATE_USERAVATAR";

    //加载上一个分享消息
    public static final String LOAD_LAST_SHARE_MSG_ACTION = "BROADCAST_LOADLAST_SHAREMSG";

    //删除好友
    public static final String DELETE_USER_ACTION="BROADCAST_DELETEUSER";

    //系统通知刷新
    public static final String SYSTEM_REFRESH_ACTION="BROADCAST_SYSTEM_REFRESH";

    //推送标记
    public static final String JPUSH_SET_ALIAS_ACTION="JUPSH_SET_ALIAS";

    //清除通知栏
    public static final String CLEAR_NOTIFY_ACTION="BROADCAST_CLEAT_NOTIFY";
    //退出登录
    public static final String LOGIN_OUT_ACTION="BROADCAST_LOGIN_OUT";
    //退出登录广播更新
    public static final String LOGIN_OUT_UPDATE_ACTION="BROADCAST_LOGIN_OUT_UPDATE";
}
