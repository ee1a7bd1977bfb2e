/*
 * Builds the address of every server call the app makes from six base URLs read out of string
 * resources. The static block fills the base fields during class initialization, and the final
 * constants declared after it are then evaluated in textual order, each by plain concatenation of
 * a base and a relative path. Because the bases are not constants, none of the derived strings is
 * a compile-time constant; each is computed once, the first time the class is used. The closing
 * group of constants are aliases that hold the same String objects as earlier entries, so both
 * names always compare equal.
 */
package cc.vv.lkdouble.api;

import android.content.res.Resources;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.RedPacketApplication;

/**
 * ServerUrls：配置各个服务器的地址和api
 */
public class ServerUrls {
    //服务器地址

    public static String userBaseUrl;//用户模块
    /**
     * Prefix for every "api/double/" path below, covering the account, pay, function and
     * red-packet calls. Reassigning this public field after class initialization leaves the URLs
     * already built from it unchanged.
     */
    public static String doubleBaseUrl;//double
    /**
     * Prefix of fileUploadUrl only, which is the only "api/" path here without a "V0_0_1" segment.
     */
    public static String fileBaseUrl;//文件存储功能
    /**
     * Prefix of the seven h5 page constants; unlike the API entries, their paths start with
     * "double/" and end in ".html".
     */
    public static String h5BaseUrl;       //H5地址
    /**
     * Prefix of the three ad constants. adFindAdvByLocationUrl and adFindAdvByLocationAltUrl
     * append the same path, so they hold equal strings.
     */
    public static String adBaseUrl;     //广告地址
    /**
     * Prefix of appNewVersionUrl and DYNAMIC_RESOURCE, and so also of the VERSION_UPDATE alias.
     */
    public static String controlBaseUrl;//下载app相关动态地址

    static {
        // This block must stay above the final URL constants. Static initializers run in textual
        // order, so a constant moved above it would concatenate a still-null base and produce a
        // string starting with "null". The resources come from the context returned by
        // RedPacketApplication.getContext(). If this block throws, class initialization fails and
        // every later use of ServerUrls throws NoClassDefFoundError.
        Resources resources = RedPacketApplication.getContext().getResources();
        // Bases are joined to paths with no separator, so each resource value has to end in "/".
        // With a base "B/", for example, the login entry becomes "B/api/user/V0_0_1/login".
        // userBaseUrl prefixes all the "api/user/", "api/im/" and "api/message/" paths.
        userBaseUrl = resources.getString(R.string.server_ip_userBase);
        // getString throws Resources.NotFoundException when an id has no value for the current
        // configuration, and that would fail the whole class initialization.
        doubleBaseUrl = resources.getString(R.string.server_ip_doubleBase);
        // The value is stored exactly as the resource holds it; no trimming or slash check is done
        // here.
        fileBaseUrl = resources.getString(R.string.server_ip_fileBase);
        h5BaseUrl = resources.getString(R.string.server_ip_h5Base);
        adBaseUrl = resources.getString(R.string.server_ip_adBase);
        controlBaseUrl = resources.getString(R.string.server_ip_controlBase);
    }

    //服务器路径
    public static final String userLoginUrl = userBaseUrl + "api/user/V0_0_1/login";
    //注册
    public static final String userRegistUrl = userBaseUrl + "api/user/V0_0_1/regist";
    //发送验证码
    public static final String userSendCodeUrl = userBaseUrl + "api/user/V0_0_1/sendCode";
    //上传文件
    public static final String fileUploadUrl = fileBaseUrl + "api/file/upload";
    //app 版本更新地址
    public static final String appNewVersionUrl = controlBaseUrl + "api/system/app/V0_0_1/getNewVersion";
    //首页动态资源（背景、按钮图片、音效）
    public static final String DYNAMIC_RESOURCE = controlBaseUrl + "api/system/app/V0_0_1/getDynamicResource";
    //IM  创建IM服务器账号
    public static final String imCreateUserUrl = userBaseUrl + "api/im/V0_0_1/createUser";
    //IM 混合  拉去用户信息
    public static final String imUserDetailUrl = userBaseUrl + "api/im/V0_0_1/userDetail";
    //IM 混合  添加好友请求
    public static final String imAddFriendUrl = userBaseUrl + "api/im/V0_0_1/addFriend";
    //IM 混合  是否同意好友请求
    public static final String imApprovalFriendUrl = userBaseUrl + "api/im/V0_0_1/approvalFriend";
    //IM 混合  删除好友
    public static final String imDeleteFriendUrl = userBaseUrl + "api/im/V0_0_1/deleteFriend";
    //IM 混合  好友请求列表
    public static final String imNewsFriendUrl = userBaseUrl + "api/im/V0_0_1/newsFriend";
    //IM 混合  好友列表
    public static final String imFriendListUrl = userBaseUrl + "api/im/V0_0_1/friendList";
    //IM 群管理 创建群
    public static final String imCreateGroupUrl = userBaseUrl + "api/im/V0_0_1/createGroup";
    //IM 群管理 群增加成员
    public static final String imAddGroupsUserUrl = userBaseUrl + "api/im/V0_0_1/addGroupsUser";
    //IM 群管理 删除某个群
    public static final String imDeleteGroupUrl = userBaseUrl + "api/im/V0_0_1/deleteGroup";
    //获取群列表
    public static final String imGroupsListUrl = userBaseUrl + "api/im/V0_0_1/getGroupsList";
    //删除单个群中的用户
    public static final String imDeleteGroupUserSingleUrl = userBaseUrl + "api/im/V0_0_1/deleteGroupUserSingle";
    //获取群详细信息
    public static final String imSelectGroupDetailUrl = userBaseUrl + "api/im/V0_0_1/selectGroupDetail";
    //修改群名称
    public static final String imUpdateGroupNickUrl = userBaseUrl + "api/im/V0_0_1/updateGroupNick";
    //修改昵称
    public static final String imUpdateUserNameUrl = userBaseUrl + "api/im/V0_0_1/updateUserName";
    //删除群中某个用户
    public static final String imDeleteGroupUserUrl = userBaseUrl + "api/im/V0_0_1/deleteGroupUser";
    //修改群头像
    public static final String imUpdateGroupAvatarUrl = userBaseUrl + "api/im/V0_0_1/updateGroupAvatar";
    //群转让
    public static final String imTransferGroupUrl = userBaseUrl + "api/im/V0_0_1/transferGroup";
    //添加举报
    public static final String imCreateComplaintUrl = userBaseUrl + "api/im/V0_0_1/createComplaint";
    //IM 消息相关 更新已读状态
    public static final String messageUpdateReadStateUrl = userBaseUrl + "api/message/V0_0_1/updateReadState";
    //updateImgPath  修改个人头像
    public static final String userUpdateImgPathUrl = userBaseUrl + "api/user/V0_0_1/updateImgPath";
    //getDictionary 根据某个key获取对应字典项的全部数据项
    public static final String userGetDictionaryUrl = userBaseUrl + "api/user/V0_0_1/getDictionary/";
    //运营-金币-任务  奖励相关（任务激励）
    public static final String doubleTaskOfIncentivesUrl = doubleBaseUrl + "api/double/account/V0_0_1/getTaskOfIncentives";
    //更新个人资料（用户修改密码）
    public static final String userUpdatePwdUrl = userBaseUrl + "api/user/V0_0_1/updatePwd";
    //根据新的用户ID获取用户信息,以及余额
    public static final String userGetUserInfoByIdUrl = userBaseUrl + "api/user/V0_0_1/getUserInfoById";
    //注册—上传用户头像重设密码
    public static final String userRegistUserInfoUrl = userBaseUrl + "api/user/V0_0_1/registUserInfo";
    //获取客户余额
    public static final String doubleGetUserAccountUrl = doubleBaseUrl + "api/double/account/V0_0_1/getUserAccount";
    //找回支付密码
    public static final String doublePayFindPwdUrl = doubleBaseUrl + "api/double/pay/V0_0_1/findPwd/";
    //体验用户邀请固定用户方法
    public static final String doubleFunctionInviteUrl = doubleBaseUrl + "api/double/function/V0_0_1/invite/";
    //获取邀请列表
    public static final String doubleFunctionGetInvitesUrl = doubleBaseUrl + "api/double/function/V0_0_1/getInvites";
    //获取分享信息
    public static final String doubleFunctionGetShareContentUrl = doubleBaseUrl + "api/double/function/V0_0_1/getShareContent/";
    //检查兑换码
    public static final String doubleFunctionCheckRedeemCodeUrl = doubleBaseUrl + "api/double/function/V0_0_1/checkRedeemCode";
    //获取兑换详情
    public static final String doubleFunctionGetRedeemCodeDetailUrl = doubleBaseUrl + "api/double/function/V0_0_1/getRedeemCodeDetail";
    /**
     * Sits under the same "api/double/function/V0_0_1/" prefix as the invite, share and
     * redeem-code entries. Unlike invite and getShareContent, it has no trailing slash, so any
     * text appended to it would extend "saveFeed" itself rather than add a path segment.
     */
    public static final String doubleFunctionSaveFeedUrl = doubleBaseUrl + "api/double/function/V0_0_1/saveFeed";
    //支付密码——添加密码方法
    public static final String doublePayAddPwdUrl = doubleBaseUrl + "api/double/pay/V0_0_1/addPwd";
    //支付密码——找回密码方法
    public static final String doublePayUpdatePwdByCodeUrl = doubleBaseUrl + "api/double/pay/V0_0_1/updatePwdByCode";
    //支付密码——根据旧密码修改新密码
    public static final String doublePayUpdatePwdByOldUrl = doubleBaseUrl + "api/double/pay/V0_0_1/updatePwdByOld";
    //支付密码-验证支付密码是否存在
    public static final String doublePayVerificationUrl = doubleBaseUrl + "api/double/pay/V0_0_1/verification";
    //抽红包方法
    public static final String redpaketSearchUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/search/";
    //抢红包方法
    public static final String redpaketGrabUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/grab/";
    //根据抽取编号获取信息
    public static final String redpaketDetailUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/detail/";
    //分享红包详情
    public static final String redpaketShareUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/share";
    //根据条件查询红包及个人资料
    public static final String redpaketGetRedpaketDetailUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getRedpaketDetail";
    //查询用户创建的红包
    public static final String redpaketGetUserSendPaketUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getUserSendPaket";
    //获取幸运榜信息
    public static final String redpaketGetLuckyChartUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getLuckyChart/";
    //通过期数获取手气最佳信息
    public static final String redpaketGetContactListUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getContactList/";
    //根据用户id返回状态
    public static final String redpaketGetSelecByUserIdUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getSelecByUserId";
    //查询用户手气最佳信息
    public static final String redpaketGetContactsByUserIdUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getContactsByUserId";
    //根据期数 查询幸运榜
    public static final String redpaketGetLuckyChartDetailUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getLuckyChartDetail/";
    //通过期数获取手气最佳用户
    public static final String redpaketGetContactsListByPeriodsUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getContactsListByPeriods/";
    //(普赞）接口-人气接口-点赞数获取
    public static final String doubleFunctionGetUpLikedNumberUrl = doubleBaseUrl + "api/double/function/V0_0_1/getUpLikedNumber";
    //(余额，级别，偏好）获取用户详细
    public static final String doubleGetUserDetailUrl = doubleBaseUrl + "api/double/account/V0_0_1/getUserDetail";

    //中间页-调接口 findRedpaketDetailByRedId
    public static final String redpaketFindDetailByRedIdUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/findRedpaketDetailByRedId";
    //添加支付宝账号
    public static final String doublePayAddAccountUrl = doubleBaseUrl + "api/double/pay/V0_0_1/addAccount";
    //获取支付宝列表
    public static final String doublePayGetAccountsUrl = doubleBaseUrl + "api/double/pay/V0_0_1/getAccounts/";
    //删除支付宝账号
    public static final String doublePayDelAccountUrl = doubleBaseUrl + "api/double/pay/V0_0_1/delAccount/";
    //获取提现详细
    public static final String doublePayGetWithdrawDetailUrl = doubleBaseUrl + "api/double/pay/V0_0_1/getWithdrawDetail/";
    //添加提现信息
    public static final String doublePaySaveWithDrawUrl = doubleBaseUrl + "api/double/pay/V0_0_1/saveWithDraw";
    //获取所有流水分页显示
    public static final String redpaketGetDetailPageByUserIdUrl = doubleBaseUrl + "api/double/pay/V0_0_1/getRedpaketDetailPageByUserId";
    //获取用户级别
    public static final String doubleFunctionLevelUrl = doubleBaseUrl + "api/double/function/V0_0_1/level/";
    //上传点赞
    public static final String doubleFunctionGetPraisesUrl = doubleBaseUrl + "api/double/function/V0_0_1/getPraises";
    //获取点赞状态
    public static final String doubleFunctionGetPraisedUrl = doubleBaseUrl + "api/double/function/V0_0_1/getPraised";
    //获取收入
    public static final String doublePayGetEarningsByUserIdUrl = doubleBaseUrl + "api/double/pay/V0_0_1/getEarningsByUserId";
    /**
     * Built on doubleBaseUrl under the pay path, like getEarningsByUserId above it. The value is
     * fixed once at class initialization, so later changes to doubleBaseUrl do not reach it.
     */
    public static final String doublePayFindSubjectPageUrl = doubleBaseUrl + "api/double/pay/V0_0_1/findSubjectPage";
    //用户创建红包
    public static final String redpaketSaveUserRedpaketUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/saveUserRedpaket";
    //用户抢红包
    public static final String redpaketGrabForUserUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/grabForUser";
    //用户拆红包
    public static final String redpaketSplitRedpaketUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/splitRedpaket";
    //获取用户红包详情
    public static final String redpaketGetUserRedpaketDetailUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getUserRedpaketDetail";

    //用户举报h5
    public static final String h5ReportUrl = h5BaseUrl + "double/report.html";
    //等级特权h5
    public static final String h5LevelRuleUrl = h5BaseUrl + "double/level/rule.html";
    //奖励规则h5
    public static final String h5RewardRuleUrl = h5BaseUrl + "double/reward/rule.html";
    //兑现规则h5
    public static final String h5ExchangeRuleUrl = h5BaseUrl + "double/exchange/rule.html";
    //用户协议h5
    public static final String h5UserProtocolUrl = h5BaseUrl + "double/user/protocol.html";
    //免责声明h5
    public static final String h5UserDisclaimerUrl = h5BaseUrl + "double/user/disclaimer.html";
    //排行规则h5
    public static final String h5RanklistRuleUrl = h5BaseUrl + "double/ranklist/rule.html";

    //根据广告位置查找广告详细信息
    public static final String adFindAdvByLocationUrl = adBaseUrl + "api/adsys/advertisement/V0_0_1/findAdvByLocation";
    //查找页的广告
    public static final String adFindAdvByLocationAltUrl = adBaseUrl + "api/adsys/advertisement/V0_0_1/findAdvByLocation";
    //广告设置-点击修改广告点击后红包添加数
    public static final String adModifyRuleByClickUrl = adBaseUrl + "api/adsys/advertisement/V0_0_1/modifyRuleByClick";

    //查询红包收益
    public static final String redpaketGetEffectOfRedpaketUrl = doubleBaseUrl + "api/double/redpaket/V0_0_1/getEffectOfRedpaket";

    /******************* 首页等处使用的别名，与上面同一地址 *******************/
    //版本更新
    public static final String VERSION_UPDATE = appNewVersionUrl;
    //同步个人资料
    public static final String PERSON_SYNC = userRegistUserInfoUrl;
    //获取用户余额等信息
    public static final String REWARD_INFO = doubleGetUserAccountUrl;
    //首页广告
    public static final String ADVERTISE = adFindAdvByLocationUrl;
    //创建IM服务器账号
    public static final String IM_REGISTER = imCreateUserUrl;
    //抽红包
    public static final String SEARCH_PACKET = redpaketSearchUrl;
    //兑换记录
    public static final String exchangeListUrl = doubleFunctionGetRedeemCodeDetailUrl;
}
