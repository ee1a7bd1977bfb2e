/*
 * Runs the main red-packet screen as a guided sequence: search for a packet, tap repeatedly to
 * fill a progress ring, then open it, with a side drawer that shows balance, level and praise
 * count. Network responses, downloads and internal timers all come back as Messages on the shared
 * mHandler, and getData or dataUpdating sorts them by payload type or by the what code. Preference
 * flags SEARCH_PACKET, ROB_PACKET, OPEN_PACKET and SELF_INFORMATION record which guide steps are
 * done, and showStep reads them to choose overlays, clickability and drawer locking.
 * Server-supplied images and sounds are downloaded into the app data directory, their file names
 * stored in preferences, and applied by applyDynamicResources the next time initView runs.
 */
package cc.vv.lkdouble.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.AdvertiseObj;
import cc.vv.lkdouble.bean.AppDynamicResourceObj;
import cc.vv.lkdouble.bean.DoubleObj;
import cc.vv.lkdouble.bean.RewardInfo;
import cc.vv.lkdouble.bean.SearchPacketObj;
import cc.vv.lkdouble.dao.ConversationManager;
import cc.vv.lkdouble.dao.SplashAdDao;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.lib.user.profile.ProfileLoader;
import cc.vv.lkdouble.ui.activity.base.RPBaseActivity;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.system.SystemChatActivity;
import cc.vv.lkdouble.ui.activity.redpacket.PacketDetailsActivity;
import cc.vv.lkdouble.ui.activity.redpacket.ranklist.PacketRankActivity;
import cc.vv.lkdouble.ui.activity.redpacket.recordlist.PacketRecordActivity;
import cc.vv.lkdouble.ui.activity.sideslip.EarningsActivity;
import cc.vv.lkdouble.ui.activity.sideslip.LevelActivity;
import cc.vv.lkdouble.ui.activity.sideslip.PraiseActivity;
import cc.vv.lkdouble.ui.activity.sideslip.balance.BalanceActivity;
import cc.vv.lkdouble.ui.activity.sideslip.exchange.ExchangeActivity;
import cc.vv.lkdouble.ui.activity.sideslip.invite.InviteActivity;
import cc.vv.lkdouble.ui.activity.sideslip.mine.PersonInfoActivity;
import cc.vv.lkdouble.ui.activity.sideslip.setting.SettingActivity;
import cc.vv.lkdouble.ui.view.AdvertiseDialog;
import cc.vv.lkdouble.ui.view.FontTextView;
import cc.vv.lkdouble.ui.view.RippleBackground;
import cc.vv.lkdouble.ui.view.progressbar.DashedCircularProgress;
import cc.vv.lkdouble.utils.AnimationHelper;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.utils.MoneyUtils;
import cc.vv.lkdouble.utils.ScreenShotUtils;
import cc.vv.lkdouble.utils.StatusBarUtils;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;

import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lk_mobile_sdk.persondata.ProfileSync;
import tech.galvirix.lk_mobile_sdk.persondata.UserInfo2;
import tech.galvirix.lk_mobile_sdk.account.callback.VersionCallback;
import tech.galvirix.lk_mobile_sdk.update.UpdateDialog;
import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKDownloadRequest;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 抢红包页面
 */
@LKContentView(R.layout.activity_red_packet)
public class RedPacketActivity extends RPBaseActivity implements VersionCallback {

    /**
     * What codes for messages this class sends to itself: PROGRESS_MESSAGE is queued 500 ms after
     * a tap so dataUpdating can drain the ring, and THEME_MESSAGE is queued from initData to
     * capture the page as the drawer background.
     */
    private static final int PROGRESS_MESSAGE = 20;
    private static final int THEME_MESSAGE = 21;

    @LKViewInject(R.id.ll_menu)
    private LinearLayout ll_menu;
    @LKViewInject(R.id.rl_msg)
    private RelativeLayout rl_msg;
    @LKViewInject(R.id.rl_serach_layout)
    private RelativeLayout rl_serach_layout;
    @LKViewInject(R.id.iv_packet_search_button)
    private ImageView iv_packet_search_button;
    @LKViewInject(R.id.tv_search_hint)
    private TextView tv_search_hint;
    @LKViewInject(R.id.ripple_search_anim_layout)
    private RippleBackground ripple_search_anim_layout;
    @LKViewInject(R.id.rl_alltime_countdown_layout)
    private LinearLayout rl_alltime_countdown_layout;
    @LKViewInject(R.id.iv_search_anim_img)
    private ImageView iv_search_anim_img;
    @LKViewInject(R.id.iv_alltime_image)
    private ImageView iv_alltime_image;
    @LKViewInject(R.id.tv_alltime_countdown)
    private TextView tv_alltime_countdown;
    @LKViewInject(R.id.rl_last_time_layout)
    private RelativeLayout rl_last_time_layout;
    @LKViewInject(R.id.ll_last_ten)
    private LinearLayout ll_last_ten;
    @LKViewInject(R.id.tv_last_time)
    private TextView tv_last_time;
    @LKViewInject(R.id.rl_gain_open_packet_layout)
    private RelativeLayout rl_gain_open_packet_layout;
    @LKViewInject(R.id.ll_add_progress)
    private LinearLayout ll_add_progress;
    @LKViewInject(R.id.ll_packet_open)
    private LinearLayout ll_packet_open;
    @LKViewInject(R.id.tv_progress)
    private TextView tv_progress;
    @LKViewInject(R.id.tv_gain_righttop_progress)
    private FontTextView tv_gain_righttop_progress;
    @LKViewInject(R.id.tv_gain_righttop_progress_title)
    private FontTextView tv_gain_righttop_progress_title;
    @LKViewInject(R.id.ll_packet_record)
    private LinearLayout ll_packet_record;
    @LKViewInject(R.id.ll_packet_rank)
    private LinearLayout ll_packet_rank;

    /**
     * Current ring fill from 0 to 100. Each finger-up adds the span and clamps at 100; while the
     * ring animates back toward 0, the value listener overwrites it unless progressFull is set.
     */
    private float gainProgress;
    /**
     * True only between ACTION_DOWN and ACTION_UP, so the ring's value listener does not clear the
     * combo count while a finger is still down.
     */
    private boolean touching = false;
    /**
     * Combo counter shown as "xN". It is zeroed by message 111, when the dismiss animation ends,
     * in the full-progress branch of PROGRESS_MESSAGE, and when returning from the details screen
     * with result 10.
     */
    private int tapCount = 0;
    private PersonDao sdkManager;
    private String userId;
    private String userToken;
    private EventReceiver eventReceiver;

    private Animation textNewAnimation;
    private Animation textAnimation;
    private AnimationSet textFadeAnimation;
    private Animation comboBigAnimation;
    private Animation comboReplyAnimation;
    private Animation comboNarrowAnimation;
    private Animation comboRestoreAnimation;
    private Animation comboDismissAnimation;
    private AlphaAnimation notifyFadeAnimation;

    private SoundPool soundPool;
    private int hongbaoSoundId;
    private int clickSoundId;
    private boolean drawerOpen = false;
    /**
     * Set when a tap pushes the ring to 100. While true, the value listener stops copying the
     * ring's value into gainProgress. It is cleared when the ring reports 0 or after return from
     * details.
     */
    private boolean progressFull = false;
    /**
     * One shared instance for both guide hands. It is built lazily on enable and set back to null
     * on disable, so the next enable creates a fresh animation.
     */
    private TranslateAnimation handAnimation = null;
    /**
     * Boxed so that null means there has been no earlier back press to compare against.
     */
    private Long lastBackPressTime;
    /**
     * Finger-up and finger-down times feed the 500 ms combo window in the touch listener and in
     * the ring's value listener.
     */
    private long lastTouchUpTime;
    private long lastTouchDownTime;
    /**
     * Stamped when a search response with code 200 arrives. startCountdown subtracts the time
     * spent since then from the server's countdown so the timer ends on schedule.
     */
    private long requestStartTime;
    /**
     * Description and logo of the last found packet, passed as extras to PacketDetailsActivity by
     * openPacketDetails.
     */
    private String packetDescription;
    private String packetLogo;
    /**
     * Snapshot of SEARCH_PACKET taken in initView. It decides the first-run overlay and whether an
     * advert response is considered at all; it is not refreshed when the search button later sets
     * the preference.
     */
    private boolean searchPacketOn;
    /** 侧滑菜单 */
    @LKViewInject(R.id.slidingLayout)
    private DrawerLayout slidingLayout;
    @LKViewInject(R.id.rl_slid_menu)
    private RelativeLayout slidingMenu;
    @LKViewInject(R.id.iv_headimg)
    private ImageView iv_headimg;
    @LKViewInject(R.id.tv_navi_nick)
    private TextView tv_navi_nick;
    @LKViewInject(R.id.tv_navi_balance)
    private TextView tv_navi_balance;
    @LKViewInject(R.id.tv_navi_level)
    private TextView tv_navi_level;
    @LKViewInject(R.id.tv_navi_praise)
    private TextView tv_navi_praise;
    @LKViewInject(R.id.rl_alpha)
    private RelativeLayout rl_alpha;
    @LKViewInject(R.id.iv_hand_first)
    private ImageView iv_hand_first;
    @LKViewInject(R.id.rl_yd_info)
    private RelativeLayout rl_yd_info;
    @LKViewInject(R.id.rl_rob_packet)
    private RelativeLayout rl_rob_packet;
    @LKViewInject(R.id.iv_hand_two)
    private ImageView iv_hand_two;
    @LKViewInject(R.id.iv_rob_pack)
    private ImageView iv_rob_pack;
    @LKViewInject(R.id.iv_fcRob)
    private ImageView iv_fcRob;
    @LKViewInject(R.id.iv_fcOpen)
    private ImageView iv_fcOpen;
    @LKViewInject(R.id.iv_open)
    private ImageView iv_open;

    @LKViewInject(R.id.rl_menu_left)
    private RelativeLayout rl_menu_left;
    @LKViewInject(R.id.rl_tops)
    private RelativeLayout rl_tops;

    @LKViewInject(R.id.rl_content)
    private RelativeLayout pageRoot;

    @LKViewInject(R.id.dcp_gain_packet_progress)
    private DashedCircularProgress gainPacketProgress;
    @LKViewInject(R.id.tv_msg)
    private TextView msgText;

    /** 公告信息 */
    @LKViewInject(R.id.tv_notify_before)
    private TextView notifyBeforeText;
    @LKViewInject(R.id.ll_notify)
    private LinearLayout notifyLayout;
    @LKViewInject(R.id.tv_notify_after)
    private TextView notifyAfterText;
    @LKViewInject(R.id.tv_notifiy)
    private TextView notifyText;

    /**
     * Stays null until an advert qualifies. refreshMenuState checks whether it is showing before
     * putting up the menu hint.
     */
    private AdvertiseDialog advertDialog;


    /**
     * Sets the entry transition and status bar, registers the broadcast receiver, logs into IM,
     * applies downloaded skins, then starts the update check and profile sync.
     * applyDynamicResources creates the soundPool that the search button and tap listener play
     * from, so it must run here before any click can arrive.
     */
    @Override
    protected void initView() {
        super.initView();

        // A NOTIFIER_JUMP extra reverses the slide direction of the entry transition.
        if (getIntent().getBooleanExtra("NOTIFIER_JUMP", false)) {
            overridePendingTransition(R.anim.anim_in_left, R.anim.anim_out_right);
        } else {
            overridePendingTransition(R.anim.anim_in_right, R.anim.anim_out_left);
        }

        StatusBarUtils.setStatusBarLightMode(this, false);
        StatusBarUtils.fitStatusBar(pageRoot);
        registerBroadcastReceiver();
        ImAccountHelper.getInstance().loginIm();
        applyDynamicResources();

        // 公告样式
        notifyFadeAnimation = AnimationHelper.createAlphaAnimation(0f, 1f, 1000, true);

        // Constructing UpdateDialog with this activity as its VersionCallback lets it hand a newer
        // version code to getVersionCode.
        new UpdateDialog(this, ServerUrls.VERSION_UPDATE, CacheUtils.getVersionName(this), this);
        sdkManager = new PersonDao(this);
        // Both person records from PersonDao, together with the saved user id and token, go to
        // ProfileSync along with the sync URL.
        UserInfo2 userInfod1 = sdkManager.getOldPerson();
        UserInfo2 userInfod2 = sdkManager.getNewPerson();
        // Cached once here. requestRewardInfo and the receiver's NOFINDUSER branch use the cached
        // token, while requestSearchPacket and requestAdvertise read the preferences again on each
        // call.
        userId = LKPrefUtils.getString("USER_ID", "");
        userToken = LKPrefUtils.getString("USER_TOKEN", "");

        new ProfileSync(sdkManager, this, userInfod1, userInfod2, ServerUrls.PERSON_SYNC, userId, userToken);
        // When the launch intent carries the system-notification extras, this starts
        // SystemChatActivity on top right away.
        handleSystemJump();
        searchPacketOn = LKPrefUtils.getBoolean("SEARCH_PACKET", false);

        // Header and footer links stay unclickable until the first search. With SEARCH_PACKET
        // still false, the guide overlay is shown, the drawer is locked shut and the hand points
        // at the search button, which matches the false branch of showSearchState.
        setClickableAll(searchPacketOn);
        if (!searchPacketOn) {
            rl_tops.setVisibility(View.VISIBLE);
            rl_alpha.setVisibility(View.VISIBLE);
            slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            setHandAnimation(true, 1);
        }

        // 开始提示动画
        startSearchHintFade();
    }

    @Override
    public void getVersionCode(int newVersionCode) {
        LKPrefUtils.putInt("UPDATE_VERSION_CODE", newVersionCode);
    }

    @Override
    protected void initData() {
        // 请求打开主题的消息
        mHandler.sendEmptyMessageDelayed(THEME_MESSAGE, 300);

        // 设置侧滑监听器
        slidingLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Each time the drawer opens, the reward info is refetched so the drawer numbers are
            // current. The avatar hint is shown until SELF_IMAGE_HEAD is set, and SELF_INFORMATION
            // is marked so a later refreshMenuState unlocks the drawer.
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
                requestRewardInfo(); // 请求用户信息
                if (!LKPrefUtils.getBoolean("SELF_IMAGE_HEAD", false)) {
                    rl_yd_info.setVisibility(View.VISIBLE);
                    LKPrefUtils.putBoolean("SELF_INFORMATION", true);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // If the guide overlay is still up when the drawer closes, the drawer is locked
                // again so it cannot be swiped open during the guide.
                drawerOpen = false;
                if (rl_tops.getVisibility() == View.VISIBLE) {
                    slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // initTouchListeners loads the combo animations before it attaches the tap listener that
        // starts them.
        initTouchListeners();

        updateNotifyBadge();
        requestAdvertise();

        // The dynamic-resource response arrives in getData as an AppDynamicResourceObj, which
        // saves the tap span and starts any needed downloads.
        String url = ServerUrls.DYNAMIC_RESOURCE;
        LKGetRequest.getData(mHandler, url, AppDynamicResourceObj.class, false);
        LKLogUtils.e("下载音效和背景图的url:" + url);

    }

    /**
     * POSTs uid and token. A RewardInfo response with code 200 is written to preferences by
     * saveUserInfo, which also redraws the drawer.
     */
    private void requestRewardInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("token", userToken);
        LKPostRequest.getData(mHandler, ServerUrls.REWARD_INFO, params, RewardInfo.class, false);
    }

    /**
     * The token travels in the query string; the logged URL leaves it out. The response arrives in
     * getData as a SearchPacketObj.
     */
    private void requestSearchPacket() {
        String userId = LKPrefUtils.getString("USER_ID", "");
        String userToken = LKPrefUtils.getString("USER_TOKEN", "");
        String url = ServerUrls.SEARCH_PACKET + userId + "?token=" + userToken;
        LKLogUtils.e("红包搜索的url:" + ServerUrls.SEARCH_PACKET + userId);
        LKGetRequest.getData(mHandler, url, SearchPacketObj.class, false, 10000, 1000);
    }

    /**
     * Listens for four actions handled in EventReceiver. The receiver is unregistered in
     * onDestroy.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOFINDUSER");
        intentFilter.addAction("IM_HAS_NEWMSG");
        intentFilter.addAction("BROADCAST_USER_REQUESTADD");
        intentFilter.addAction("JUPSH_SET_ALIAS");
        eventReceiver = new EventReceiver();
        registerReceiver(eventReceiver, intentFilter);
    }

    /**
     * The badge shows if there are unread conversations or a pending friend-request flag. For
     * example, 0 unread with no flag hides it, while 3 unread, or 0 unread with the flag set,
     * shows it.
     */
    private void updateNotifyBadge() {
        boolean isReqNotify = LKPrefUtils.getBoolean("NOTIFY_USER_REQUESTADD", false);
        int unReadCount = ConversationManager.getInstance().getUnreadCount();

        if (unReadCount <= 0 && !isReqNotify) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setVisibility(View.VISIBLE);
        }
    }

    // 请求广告
    private void requestAdvertise() {
        // The advert response is acted on only when SEARCH_PACKET was already true at initView and
        // the left-menu hint is hidden.
        String userId = LKPrefUtils.getString("USER_ID", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("location", 4); // 抢包
        LKPostRequest.getData(mHandler, ServerUrls.ADVERTISE, params, AdvertiseObj.class, false);
    }

    @Override
    protected void getData(android.os.Message msg) {
        super.getData(msg);

        Object obj = msg.obj;
        if (obj instanceof SearchPacketObj) {
            SearchPacketObj spo = (SearchPacketObj) obj;
            if (200 == spo.code) {
                // Stamped before any parsing or UI work, so that the countdown compensation also
                // covers the time spent here.
                requestStartTime = System.currentTimeMillis();
                final SearchPacketObj.SearchPacketInfo data = spo.data;
                if (data != null) {
                    // The id and name go into preferences because openPacketDetails and the
                    // countdown's last-ten-seconds notice read them back from there.
                    LKPrefUtils.putString("SEARCHPACKET_ID", data.id);
                    LKPrefUtils.putString("SEARCHPACKET_NAME", data.paketName);
                    packetDescription = data.paketDescribe;
                    packetLogo = data.logo;
                    // A ParseException from handleSearchResult is only printed, which leaves the
                    // search UI in whatever state it had reached.
                    try {
                        handleSearchResult(spo, data);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A 200 response without data is treated as finding nothing: the search button
                    // comes back and the notice is shown.
                    resetSearchState();
                    showNotifyText(false, getResources().getColor(R.color.color_FFFFFF),
                            "好尴尬呀，啥都没有发现");
                    setClickableAll(true);
                }
            } else if (10005 == spo.code) {
                resetSearchState();
                showNotifyText(false, getResources().getColor(R.color.color_FFFFFF),
                        "好尴尬呀，啥都没有发现");
                setClickableAll(true);
            } else if (10003 == spo.code) {
                resetSearchState();
                LKToastUtil.showToastShort(RedPacketActivity.this, spo.message);
                setClickableAll(true);
            }
            // token 过期或失效
            else if (505 == spo.code) {
                // Unlike the other failures, this one does not reset the search UI before logging
                // out.
                LKToastUtil.showToastShort(RedPacketActivity.this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                // Any other code resets the search, shows a generic failure toast and makes the
                // header and footer links clickable again.
                resetSearchState();
                LKToastUtil.showToastShort(RedPacketActivity.this, "服务器请求失败");
                setClickableAll(true);
            }
        }
        // 请求积分信息
        else if (obj instanceof RewardInfo) {
            RewardInfo rewardInfo = (RewardInfo) obj;
            // Only code 200 with data updates the stored user info; other codes except 505 are
            // ignored.
            if (rewardInfo.code == 200) {
                DoubleObj data = rewardInfo.data;
                if (data != null) {
                    saveUserInfo(data);
                }
            }
            // token 过期或失效
            else if (rewardInfo.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }
        }

        // 获取动态资源
        else if (obj instanceof AppDynamicResourceObj) {
            AppDynamicResourceObj adro = (AppDynamicResourceObj) obj;

            if (adro.code == 200) {
                AppDynamicResourceObj.AppDynamicResourceInfo data = adro.data;
                if (data != null) {
                    // The span is the progress added per tap; the touch listener reads it and
                    // falls back to 10 when it is missing or 0.
                    int span = data.span;
                    LKPrefUtils.putInt("GAIN_PACKET_PROGRESS_SPAN", span);
                    // 对获取的资源进行判断，是否需要下载
                    downloadDynamicResources(data);
                }
            }
        }

        // 广告
        else if (obj instanceof AdvertiseObj) {
            AdvertiseObj advertiseObj = (AdvertiseObj) obj;
            if (advertiseObj.code == 200) {
                AdvertiseObj.AdvertiseDatasObj advObj = advertiseObj.data;
                // The advertisement is only considered after the search step of the guide is done
                // and while the left-menu hint is hidden. shouldShowAd decides per advertisement id,
                // and the dialog appears one second after the response.
                if (searchPacketOn) {
                    if (rl_menu_left.getVisibility() != View.VISIBLE) {
                        if (advObj != null && "1".equals(advObj.advType)) {
                            boolean isShow = SplashAdDao.getInstance().shouldShowAd(RedPacketActivity.this,
                                    advObj.advId);

                            LKLogUtils.e(isShow + "==广告====" + advObj.id);

                            if (isShow) {
                                advertDialog = new AdvertiseDialog(RedPacketActivity.this,
                                        LKCommonUtils.getScreenWidth(RedPacketActivity.this),
                                        LKCommonUtils.getScreenHeight(RedPacketActivity.this),
                                        advObj);

                                // The dialog is kept in a field so refreshMenuState can tell
                                // whether it is showing. It is shown one second after this
                                // response is handled.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        advertDialog.show();
                                    }
                                }, 1000);


                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * 下载动态资源
     *
     * @param data
     */
    private void downloadDynamicResources(AppDynamicResourceObj.AppDynamicResourceInfo data) {

        // 判断红包首页背景是否需要更新
        String srcImg = LKPrefUtils.getString("DYNAMIC_RESOURCE_PACKET_HONE_BG", "");
        // Each of the seven URLs is downloaded only if it is non-empty and its last path segment
        // differs from the file name stored for that slot. For example, a stored "bg2.png" and a
        // URL ending "/bg2.png" skip, while "/bg3.png" downloads to APP_DATA_DIR + "bg3.png".
        // Because the stored name changes only on success in dataUpdating, a failed download is
        // tried again on the next response.
        String serachImg = LKPrefUtils.getString(
                "DYNAMIC_RESOURCE_PACKET_SERACH_BTN", "");
        String serachClickImg = LKPrefUtils.getString(
                "DYNAMIC_RESOURCE_PACKET_SERACH_CLICK_BTN", "");
        String clickMusic = LKPrefUtils.getString("DYNAMIC_RESOURCE_CLICK_VOICE", "");
        String openMusic = LKPrefUtils.getString("DYNAMIC_RESOURCE_OPEN_VOICE", "");
        String spanImg = LKPrefUtils.getString("DYNAMIC_RESOURCE_SPAN_IMG_BTN", "");
        String countDownPic = LKPrefUtils.getString("DYNAMIC_RESOURCE_COUNTDOWN_PIC", "");
        // Only the file name is compared, so a changed file served under the same name is not
        // downloaded again. Each download is tagged with what 10031 and an arg1 from 2001 to 2007
        // so dataUpdating knows which slot finished.
        if (data.bgImg != null && !data.bgImg.equals("") && !Uri.parse(data.bgImg).getLastPathSegment().equals(srcImg)) {
            LKLogUtils.e("1-背景图有更新-进行下载中...");
            String fileName = Uri.parse(data.bgImg).getLastPathSegment();
            String filePath = AppConfig.APP_DATA_DIR + fileName;
            Message msg = new Message();
            msg.what = 10031;
            msg.arg1 = 2001;
            LKDownloadRequest.downloadFile(mHandler, msg, data.bgImg, filePath, false, 0);
        }
        // Search-button image; applyDynamicResources later puts it on iv_packet_search_button.
        if (data.btImg != null && !data.btImg.equals("") && !Uri.parse(data.btImg).getLastPathSegment().equals(serachImg)) {
            LKLogUtils.e("2-按钮图有更新-进行下载中...");
            String fileName = Uri.parse(data.btImg).getLastPathSegment();
            String filePath = AppConfig.APP_DATA_DIR + fileName;
            Message msg = new Message();
            msg.what = 10031;
            msg.arg1 = 2002;
            LKDownloadRequest.downloadFile(mHandler, msg, data.btImg, filePath, false, 0);
        }
        // Image for the pressed search state; applyDynamicResources puts it on iv_search_anim_img.
        if (data.clickImg != null && !data.clickImg.equals("")
                && !Uri.parse(data.clickImg).getLastPathSegment().equals(serachClickImg)) {
            LKLogUtils.e("3-按钮点击后的图有更新-进行下载中...");
            String fileName = Uri.parse(data.clickImg).getLastPathSegment();
            String filePath = AppConfig.APP_DATA_DIR + fileName;
            Message msg = new Message();
            msg.what = 10031;
            msg.arg1 = 2003;
            LKDownloadRequest.downloadFile(mHandler, msg, data.clickImg, filePath, false, 0);
        }
        // Tap sound; applyDynamicResources loads it into the soundPool as clickSoundId.
        if (data.click != null && !data.click.equals("") && !Uri.parse(data.click).getLastPathSegment().equals(clickMusic)) {
            LKLogUtils.e("4-点击音效有更新-进行下载中...");
            String fileName = Uri.parse(data.click).getLastPathSegment();
            String filePath = AppConfig.APP_DATA_DIR + fileName;
            Message msg = new Message();
            msg.what = 10031;
            msg.arg1 = 2004;
            LKDownloadRequest.downloadFile(mHandler, msg, data.click, filePath, false, 0);
        }
        // Open sound; its name and update flag are stored under the OPEN_VOICE keys.
        if (data.open != null && !data.open.equals("") && !Uri.parse(data.open).getLastPathSegment().equals(openMusic)) {
            LKLogUtils.e("5-打开音效有更新-进行下载中...");
            String fileName = Uri.parse(data.open).getLastPathSegment();
            String filePath = AppConfig.APP_DATA_DIR + fileName;
            Message msg = new Message();
            msg.what = 10031;
            msg.arg1 = 2005;
            LKDownloadRequest.downloadFile(mHandler, msg, data.open, filePath, false, 0);
        }
        // Background for the tap button; applyDynamicResources applies it to the tap, open and
        // last-ten-seconds buttons.
        if (data.spanImg != null && !data.spanImg.equals("") && !Uri.parse(data.spanImg).getLastPathSegment().equals(spanImg)) {
            LKLogUtils.e("6-连续点击按钮背景有更新-进行下载中...");
            String fileName = Uri.parse(data.spanImg).getLastPathSegment();
            String filePath = AppConfig.APP_DATA_DIR + fileName;
            Message msg = new Message();
            msg.what = 10031;
            msg.arg1 = 2006;
            LKDownloadRequest.downloadFile(mHandler, msg, data.spanImg, filePath, false, 0);
        }
        // Countdown icon; applyDynamicResources shows it on iv_alltime_image.
        if (data.countDown != null && !data.countDown.equals("") && !Uri.parse(data.countDown).getLastPathSegment().equals(countDownPic)) {
            LKLogUtils.e("7-倒计时图片有更新-进行下载中...");
            String fileName = Uri.parse(data.countDown).getLastPathSegment();
            String filePath = AppConfig.APP_DATA_DIR + fileName;
            Message msg = new Message();
            msg.what = 10031;
            msg.arg1 = 2007;
            LKDownloadRequest.downloadFile(mHandler, msg, data.countDown, filePath, false, 0);
        }

    }

    /**
     * 保存用户资产信息
     *
     * @param data
     */
    private void saveUserInfo(DoubleObj data) {
        // Amounts, level and codes are stored as strings, and the withdrawal minimum and fee as
        // ints. refreshUserInfo then redraws the drawer from these same keys.
        LKPrefUtils.putString("USER_MONEY", data.money);
        LKPrefUtils.putString("USER_LEVEL", data.level);
        LKPrefUtils.putString("USER_POINT_NUM", data.pointPraise);
        LKPrefUtils.putString("USER_REWARD", data.draw);
        LKPrefUtils.putString("USER_INVITE_PRIZE", data.prize);
        LKPrefUtils.putString("USER_INVITE_CODE", data.invitedCode);
        LKPrefUtils.putString("USER_WITHDRAW_PASSWORD", data.bePayPwd);
        LKPrefUtils.putInt("USER_MIN_PAYMENT", data.minPayment);
        LKPrefUtils.putInt("USER_BALANCE_CHARGE", data.factorage);
        LKLogUtils.e("保存的用户余额提现最低额度：" + data.minPayment);
        refreshUserInfo();
    }

    private void showNotifyBackground(Drawable background, String content) {
        // Changes only the background and the text. It leaves the before and after labels as they
        // are and does not restart the fade, unlike showNotifyText.
        notifyLayout.setBackgroundDrawable(background);
        notifyText.setText(content);
    }

    /**
     * The timer length is the server countdown minus the time since the response arrived. For
     * example, times 65000 with 300 ms already spent gives a 64700 ms timer. Ticks come once per
     * second, and under 11 seconds left the display switches to the large last-ten digits.
     */
    private void startCountdown(final SearchPacketObj.SearchPacketInfo data, long startTime) {

        // Stops the notice fade so the notice is not half-faded when the countdown rewrites it.
        notifyFadeAnimation.cancel();
        notifyLayout.clearAnimation();

        long countdown = startTime;
        long currentTimeMillis = System.currentTimeMillis();
        long searchTime = currentTimeMillis - requestStartTime;
        LKLogUtils.e("接收到数据到显示数据的时间差：" + searchTime);
        LKLogUtils.e("倒计时时间：" + countdown);
        new CountDownTimer(countdown - searchTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Converts to whole seconds before splitting. For example, 3725000 ms gives 3725
                // s, which splits into 1 h, 2 m and 5 s and displays as "01:02:05".
                millisUntilFinished = millisUntilFinished / 1000;
                long hours = millisUntilFinished / 60 / 60;
                long minutes = millisUntilFinished / 60 % 60;
                long seconds = millisUntilFinished % 60 % 60;
                String strH = "";
                String strM = "";
                String strS = "";
                // Values below 10 get a leading zero so each field is always two digits.
                if (hours < 10 && hours >= 0) {
                    strH = "0" + hours;
                } else if (hours > 9) {
                    strH = "" + hours;
                }
                if (minutes > 9) {
                    strM = "" + minutes;
                } else if (minutes < 10 && minutes >= 0) {
                    strM = "0" + minutes;
                }
                if (seconds > 9) {
                    strS = "" + seconds;
                } else if (seconds < 10 && seconds >= 0) {
                    strS = "0" + seconds;
                }
                tv_alltime_countdown.setText(strH + ":" + strM + ":" + strS);

                // In the final ten seconds every tick hides the clock, shows the large digit,
                // rewrites the notice with the stored packet name and restarts the digit
                // animation.
                if (hours == 0 && minutes == 0 && seconds < 11) {
                    rl_alltime_countdown_layout.setVisibility(View.GONE);
                    rl_last_time_layout.setVisibility(View.VISIBLE);
                    tv_last_time.setText(seconds + "");
                    String packetName = LKPrefUtils.getString("SEARCHPACKET_NAME", "");
                    notifyBeforeText.setVisibility(View.GONE);
                    notifyAfterText.setVisibility(View.GONE);
                    notifyText.setTextColor(getResources().getColor(R.color.color_FFFFFF));
                    notifyLayout.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.shape_red_packet_notify_find));
                    notifyText.setText(packetName);
                    notifyLayout.setVisibility(View.VISIBLE);
                    startLastTimeAnimation();
                    // At one second left, onFinish is posted to run one second later, when the
                    // display would reach zero.
                    if (seconds == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onFinish();
                            }
                        }, 1000);

                    }
                }

            }

            @Override
            public void onFinish() {
                comboBigAnimation.cancel();
                comboDismissAnimation.cancel();
                if (textNewAnimation != null) {
                    textNewAnimation.cancel();
                }
                if (textAnimation != null) {
                    textAnimation.cancel();
                }
                rl_serach_layout.setVisibility(View.GONE);
                rl_last_time_layout.setVisibility(View.GONE);
                rl_gain_open_packet_layout.setVisibility(View.VISIBLE);
                ll_add_progress.setEnabled(true);
                showStep(2);
            }

        }.start();
    }

    /**
     * The message text "目前没有红包" counts as nothing found even under code 200, and the guide jumps
     * to step 4. Otherwise times of 0 or less opens the tap stage at once, and a positive value
     * starts the countdown with tapping disabled until it ends.
     */
    private void handleSearchResult(SearchPacketObj spo, SearchPacketObj.SearchPacketInfo info) throws ParseException {
        if ("目前没有红包".equals(spo.message)) {
            resetSearchState();
            showNotifyText(false, getResources().getColor(R.color.color_FFFFFF),
                    "好尴尬呀，啥都没有发现");
            showStep(4);
        } else {
            if (info.times <= 0) {
                ll_add_progress.setEnabled(true); // 恢复点击
                rl_serach_layout.setVisibility(View.GONE);
                rl_gain_open_packet_layout.setVisibility(View.VISIBLE);
                showStep(2);
                String packetName = LKPrefUtils.getString("SEARCHPACKET_NAME", "");
                showNotifyText(false, getResources().getColor(R.color.color_FFFFFF), packetName);
            }
            // 还需倒计时
            else {
                setClickableAll(true);
                rl_serach_layout.setVisibility(View.GONE);
                rl_alltime_countdown_layout.setVisibility(View.VISIBLE);
                ll_add_progress.setEnabled(false); // 点击失效
                startCountdown(info, info.times);

            }
        }
    }

    /**
     * Enabling moves the hand 10 px right and 50 px down over 500 ms, repeated 1000 times, on the
     * hand chosen by step. Disabling cancels, clears and hides that hand and sets the field to
     * null. If the field is already null, disabling does nothing.
     */
    private void setHandAnimation(boolean enabled, int step) {
        if (enabled) {
            if (handAnimation == null) {
                handAnimation = new TranslateAnimation(0, 10, 0, 50);
                handAnimation.setDuration(500);
                handAnimation.setRepeatCount(1000);
            }
            if (step == 1) {
                iv_hand_first.startAnimation(handAnimation);
            } else if (step == 2) {
                iv_hand_two.startAnimation(handAnimation);
            }
        } else {
            if (handAnimation != null) {
                handAnimation.cancel();
                if (step == 1) {
                    iv_hand_first.clearAnimation();
                    iv_hand_first.setVisibility(View.GONE);
                } else if (step == 2) {
                    iv_hand_two.clearAnimation();
                    iv_hand_two.setVisibility(View.GONE);
                }
                handAnimation = null;
            }
        }

    }

    /**
     * isDouble shows or hides the before and after labels. The background is always reset to the
     * found-packet shape and the one-second fade restarted.
     */
    private void showNotifyText(boolean isDouble, int textColor, String content) {

        if (isDouble) {
            notifyBeforeText.setVisibility(View.VISIBLE);
            notifyAfterText.setVisibility(View.VISIBLE);
        } else {
            notifyBeforeText.setVisibility(View.GONE);
            notifyAfterText.setVisibility(View.GONE);
        }
        notifyText.setTextColor(textColor);
        notifyLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red_packet_notify_find));
        notifyText.setText(content);
        notifyLayout.setVisibility(View.VISIBLE);
        notifyLayout.startAnimation(notifyFadeAnimation);
    }

    @LKEvent({2131559232, 2131559233, 2131559226, 2131559227, 2131559247, 2131559183, 2131559188, 2131558701,
            2131558705, 2131558708, 2131558711, 2131558714, 2131558715, 2131558716, 2131558717, 2131558718, 2131558720,
            2131558843, 2131558723, 2131559342, 2131559339, 2131559344, 2131559345})
    private void handleClick(View v) {
        // The guide overlay's own buttons share cases with the real buttons, so finishing a step
        // from the overlay performs the same action.
        switch (v.getId()) {
            case R.id.ll_menu:
                slidingLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.rl_msg:
                Intent msgIntent = new Intent(this, IMActivity.class);
                msgIntent.putExtra("JUMP_SOURCE", true);
                startActivity(msgIntent);
                break;
            case R.id.ll_navi_top:
                startActivity(new Intent(this, PersonInfoActivity.class));
                break;
            case R.id.ll_navi_balance:
                startActivity(new Intent(this, BalanceActivity.class));
                break;
            case R.id.ll_navi_level:
                startActivity(new Intent(this, LevelActivity.class));
                break;
            case R.id.ll_navi_praise:
                startActivity(new Intent(this, PraiseActivity.class));
                break;
            case R.id.ll_income:
                startActivity(new Intent(this, EarningsActivity.class));
                break;
            case R.id.ll_invite:
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case R.id.ll_exchange:
                startActivity(new Intent(this, ExchangeActivity.class));
                break;
            case R.id.ll_setting:
                Intent intent = new Intent();
                intent.setClass(this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.iv_finish:
                slidingLayout.closeDrawers();
                break;

            case R.id.iv_packet_search_button: // 搜索按钮
            case R.id.iv_fcSearch:
                // The flag is written before showStep(1), so showSearchState sees the step as done
                // and removes the overlay.
                LKPrefUtils.putBoolean("SEARCH_PACKET", true);
                showStep(1);
                startSearchAnimation();
                break;
            case R.id.ll_add_progress:// 添加进度
            case R.id.iv_fcRob:
                // The click fires after the touch listener's ACTION_UP has already added the span,
                // because onTouch returns false. ROB_PACKET is set before showStep(2) so the
                // tap-guide overlay hides.
                scheduleProgressUpdate();
                LKPrefUtils.putBoolean("ROB_PACKET", true);
                showStep(2);
                break;
            case R.id.ll_packet_open: // 点击打开红包
            case R.id.iv_fcOpen:
                // OPEN_PACKET is set before showStep(3) so the open-guide overlay is removed
                // before the details screen starts.
                LKPrefUtils.putBoolean("OPEN_PACKET", true);
                showStep(3);
                openPacketDetails();
                break;
            case R.id.ll_packet_record: // 红包记录
                startActivity(new Intent(RedPacketActivity.this, PacketRecordActivity.class));
                break;
            case R.id.ll_packet_rank: // 红包排行
                startActivity(new Intent(RedPacketActivity.this, PacketRankActivity.class));
                break;
            case R.id.v_view2:
                // Tapping the avatar hint opens the profile screen and marks SELF_IMAGE_HEAD so
                // the hint no longer appears when the drawer opens.
                startActivity(new Intent(this, PersonInfoActivity.class));

                LKPrefUtils.putBoolean("SELF_IMAGE_HEAD", true);
                rl_yd_info.setVisibility(View.GONE);
                break;
            case R.id.iv_four_fc:
                // Marks SELF_INFORMATION so refreshMenuState unlocks the drawer and hides the menu
                // hint.
                LKPrefUtils.putBoolean("SELF_INFORMATION", true);
                showStep(4);
                break;

            default:
                break;
        }
    }

    private void openPacketDetails() {
        // Started with request code 100. Coming back with result code 10 makes onActivityResult
        // return the page to the search state.
        Intent packetDetailsIntent = new Intent(RedPacketActivity.this, PacketDetailsActivity.class);
        String searchId = LKPrefUtils.getString("SEARCHPACKET_ID", "");
        packetDetailsIntent.putExtra("REDPACKET_ID", searchId);
        packetDetailsIntent.putExtra("REDPACKET_ADDES", packetDescription);
        packetDetailsIntent.putExtra("REDPACKET_ADLOG", packetLogo);
        packetDetailsIntent.putExtra("JUMP_SOURCE", 1001);
        startActivityForResult(packetDetailsIntent, 100);
        overridePendingTransition(0, R.anim.webactivity_anim_in);
    }

    private void startSearchAnimation() {

        // The button is disabled and hidden first so repeated taps cannot start another search;
        // resetSearchState or onActivityResult brings it back. The scale pulse runs at once, the
        // ripple starts 200 ms later, and the request goes out 1200 ms after that, about 1.4 s
        // after the tap.
        soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
        iv_packet_search_button.setEnabled(false);
        notifyFadeAnimation.cancel();
        notifyLayout.setVisibility(View.GONE);
        iv_packet_search_button.setVisibility(View.GONE);
        tv_search_hint.setVisibility(View.GONE);
        ripple_search_anim_layout.setVisibility(View.VISIBLE);

        ScaleAnimation rippleAnimation = AnimationHelper.createScaleAnimation(1f, 0.8f, 1f, 0.8f, 200, true);
        iv_search_anim_img.startAnimation(rippleAnimation);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ripple_search_anim_layout.startRippleAnimation();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSearchPacket();
                    }
                }, 1200);
            }
        }, 200);

    }

    private void scheduleProgressUpdate() {
        // Only queues the drain check when not yet full. The 500 ms delay gives more taps a chance
        // to land before dataUpdating starts draining the ring.
        if (gainProgress < 100f) {
			mHandler.sendEmptyMessageDelayed(PROGRESS_MESSAGE, 500);
		}
	}

	private void resetSearchState() {
		// Brings the search button back and stops the ripple; the hint text stays hidden.
		iv_packet_search_button.setEnabled(true);
		iv_packet_search_button.setVisibility(View.VISIBLE);
        ripple_search_anim_layout.stopRippleAnimation();
        ripple_search_anim_layout.setVisibility(View.GONE);
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// Reads the stored values with defaults "0.0", "1" and "0". It is called from onResume and
		// after saveUserInfo, so the drawer shows cached values until fresh reward info arrives.
		String money = LKPrefUtils.getString("USER_MONEY", "0.0");
		tv_navi_balance.setText(MoneyUtils.formatMoney(money));
		tv_navi_level.setText(LKPrefUtils.getString("USER_LEVEL", "1"));
		tv_navi_praise.setText(LKPrefUtils.getString("USER_POINT_NUM", "0"));
		tv_navi_nick.setText(LKPrefUtils.getString("USER_NICK", ""));
		LK.image().bind(iv_headimg, LKPrefUtils.getString("USER_BIG_HEAD", ""),
				LKImageOptions.getOptions(R.mipmap.icon_defavatar));
	}

	private void startSearchHintFade() {
		// Fades the hint from opaque to clear over 2 s, combined with a scale from 1 to 1 that
		// leaves the size unchanged.
		AlphaAnimation hintAnimation1 = AnimationHelper.createAlphaAnimation(1f, 0f, 2000, true);
		ScaleAnimation hintAnimation2 = AnimationHelper.createScaleAnimation(1f, 1f, 1f, 1f, 2000, true);
		textFadeAnimation = AnimationHelper.createAnimationSet(hintAnimation1, hintAnimation2, true, new DecelerateInterpolator());
		tv_search_hint.startAnimation(textFadeAnimation);
	}

	private void initSounds() {
		// Creates a pool of five streams and loads the bundled packet sound and tap sound.
		soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		hongbaoSoundId = soundPool.load(this, R.raw.hongbao_voice, 1);
		clickSoundId = soundPool.load(this, R.raw.progress_double_click_voice, 1);
	}

	/**
	 * ACTION_DOWN counts combo taps and plays the tap sound, ACTION_UP adds the span to the
	 * progress, and the ring's value listener keeps gainProgress and the label in step while the
	 * ring animates.
	 */
	private void initTouchListeners() {
		loadComboAnimations();
		ll_add_progress.setOnTouchListener(new OnTouchListener() {

			@Override
			public
            boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					notifyFadeAnimation.cancel();
					notifyLayout.setVisibility(View.GONE);
					touching = true;
					tapCount++;
					tv_gain_righttop_progress.setText("x" + tapCount);

					// A tap while the counter is hidden shows it through message 110 and starts
					// the grow animation. A tap within 500 ms of the previous press does the same.
					// A slower tap sends 111 and zeroes the count. For example, taps at 0, 300 and
					// 1000 ms show x1, x2 and x3, but the reset after the third makes the next tap
					// show x1.
					if (tv_gain_righttop_progress.getVisibility() == View.GONE) {
						mHandler.sendEmptyMessage(110);
						tv_gain_righttop_progress.startAnimation(comboBigAnimation);
					} else {
						if ((System.currentTimeMillis() - lastTouchDownTime) < 500) {
							mHandler.sendEmptyMessage(110);
							tv_gain_righttop_progress.startAnimation(comboBigAnimation);
						} else {
							mHandler.sendEmptyMessage(111);
						}
					}

					soundPool.play(clickSoundId, 1f, 1f, 0, 0, 1f);
					lastTouchDownTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					lastTouchUpTime = System.currentTimeMillis();
					touching = false;
					// The span comes from the dynamic-resource response, and a missing or zero
					// value falls back to 10. For example, span 15 gives 15, 30 and so on up to
					// 90, and the seventh tap reaches 105, which is clamped to 100.
					int step = LKPrefUtils.getInt("GAIN_PACKET_PROGRESS_SPAN", 10);
					if (step == 0) {
						step = 10;
					}
					LKLogUtils.e("红包首页取出的步长span的值：" + step);
					gainProgress += step;
					if (gainProgress >= 100f) {
						// Full progress swaps the tap button for the open button, snaps the ring
						// to 100 with a 1 ms duration, applies guide step 3 and shows the open
						// notice.
						progressFull = true;
						gainProgress = 100f;
						tv_progress.setText("100%");
						ll_add_progress.setVisibility(View.GONE);
						ll_add_progress.setEnabled(false);

						ll_packet_open.setVisibility(View.VISIBLE);

						ll_packet_open.setEnabled(true);

						gainPacketProgress.setDuration(1);
						gainPacketProgress.setValue(100f);

						showStep(3);
						notifyText.setTextColor(getResources().getColor(R.color.color_FFFFFF));
						showNotifyBackground(getResources().getDrawable(R.drawable.shape_red_packet_notify_find), "红包开抢");

					} else {
						// Below full, the ring animates to the new value over 200 ms.
						gainPacketProgress.setDuration(200);
						gainPacketProgress.setValue(gainProgress);
					}

					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the view's click handling still
				// runs and reaches the tap case in handleClick.
				return false;
			}
		});

        gainPacketProgress.setOnValueChangeListener(new DashedCircularProgress.OnValueChangeListener() {
            @Override
            public void onValueChanged(float newValue) {
                // Fires as the ring's value changes. If the finger is up, the counter is visible
                // and more than 500 ms have passed since the last release, the combo is reset. A
                // value of 0 clears progressFull. While not full, the ring's value is copied back
                // into gainProgress and shown truncated, for example 39.7 as "39%".
                if (!touching && tv_gain_righttop_progress.getVisibility() == View.VISIBLE) {
                    if ((System.currentTimeMillis() - lastTouchUpTime) > 500) {
                        mHandler.sendEmptyMessage(111);
                    }
                }
                if (newValue == 0f) {
                    progressFull = false;
                }
                if (!progressFull) {
                    gainProgress = newValue;
                    tv_progress.setText((int) gainProgress + "%");
                }
            }
        });
	}

	private void startLastTimeAnimation() {
		// The two animations start each other from their end listeners, so the digit keeps pulsing
		// until onFinish cancels them. Each tick replaces both fields with freshly loaded
		// instances.
		textNewAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_text_new);
		textAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_text);
		tv_last_time.startAnimation(textAnimation);
		textAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (textNewAnimation != null) {
					tv_last_time.startAnimation(textNewAnimation);
				}
			}
		});
		textNewAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (textAnimation != null) {
					tv_last_time.startAnimation(textAnimation);
				}

			}
		});
	}

	private void loadComboAnimations() {
		// Chains the counter animations: grow, then narrow, then reply, then restore on the
		// counter with dismiss on the title. When dismiss ends, the chain is cancelled, tapCount
		// zeroed and both views hidden. Restarting grow on each quick tap starts the chain over.
		comboBigAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_combo_big);
		comboReplyAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_comb_reply);
		comboNarrowAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_comb_narrow);
		comboRestoreAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_combo_restore);
		comboDismissAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_combo_dismiss);
		comboBigAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public
            void onAnimationStart(Animation animation) {
			}

			@Override
			public
            void onAnimationRepeat(Animation animation) {
			}

			@Override
			public
            void onAnimationEnd(Animation animation) {

				tv_gain_righttop_progress.startAnimation(comboNarrowAnimation);
			}
		});

		comboNarrowAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public
            void onAnimationStart(Animation animation) {
			}

			@Override
			public
            void onAnimationRepeat(Animation animation) {
			}

			@Override
			public
            void onAnimationEnd(Animation animation) {

				tv_gain_righttop_progress.startAnimation(comboReplyAnimation);
			}
		});

		comboReplyAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public
            void onAnimationStart(Animation animation) {
			}

			@Override
			public
            void onAnimationRepeat(Animation animation) {
			}

			@Override
			public
            void onAnimationEnd(Animation animation) {

                tv_gain_righttop_progress.startAnimation(comboRestoreAnimation);
                tv_gain_righttop_progress_title.startAnimation(comboDismissAnimation);
			}
		});

        comboDismissAnimation.setAnimationListener(new AnimationListener() {


            @Override
            public
            void onAnimationStart(Animation animation) {

            }

            @Override
            public
            void onAnimationRepeat(Animation animation) {

            }

            @Override
            public
            void onAnimationEnd(Animation animation) {
                comboBigAnimation.cancel();
                comboNarrowAnimation.cancel();
                comboReplyAnimation.cancel();

                tapCount = 0;

                tv_gain_righttop_progress.setVisibility(View.GONE);
                tv_gain_righttop_progress_title.setVisibility(View.INVISIBLE);
            }
        });

	}

	@Override
	protected void dataUpdating(Message msg) {
		super.dataUpdating(msg);

		switch (msg.what) {
		// Result of the IM registration posted by EventReceiver for NOFINDUSER. arg2 holds the
		// code: 200 retries the IM login, and 505 shows the token error and exits to login.
		case 10000:
			LKLogUtils.e("注册返回===" + msg.arg2);
			if (200 == msg.arg2) {
				ImAccountHelper.getInstance().loginIm();

			}
			// token 过期或失效
			else if (505 == msg.arg2) {
				LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
				RedPacketApplication.getInstance().exitToLogin();
			}
			break;
		case PROGRESS_MESSAGE:
			// Acts only on partial progress. When progressFull is set, the ring snaps to 100 and
			// is reset. Otherwise it drains to 0 over 2 s, and the value listener lowers
			// gainProgress and the label along with it.
			if (gainProgress > 0f && gainProgress < 100f) {
				if (progressFull) {
					gainPacketProgress.setDuration(1);
					gainPacketProgress.setValue(100f);
					tapCount = 0;
					gainPacketProgress.reset();

				} else {

					gainPacketProgress.setDuration(2000);
					gainPacketProgress.setValue(0f);
				}
			}
			break;

        case THEME_MESSAGE: {
            // 侧滑菜单背景：主题变更后重新截取页面，否则优先使用已保存的截图
            File objectFile = new File(AppConfig.APP_DATA_DIR, AppConfig.DRAW_LAYOUT_IMAGE_NAME);

            // THEME_IS_CHANGE defaults to true, so the first run always captures the page, and it
            // is cleared only after the capture is saved. If saving fails, the in-memory bitmap is
            // used directly and is not recycled, since the drawable still draws it. showStep(1)
            // then applies the search-guide state once the background is set.
            if (LKPrefUtils.getBoolean("THEME_IS_CHANGE", true)) {
                Bitmap screenViewBitmap = ScreenShotUtils.captureView(pageRoot);

                if (CacheUtils.saveBitmap(screenViewBitmap)) {
                    slidingMenu.setBackgroundDrawable(Drawable.createFromPath(objectFile.getAbsolutePath()));
                    screenViewBitmap.recycle();
                    LKPrefUtils.putBoolean("THEME_IS_CHANGE", false);
                } else {
                    slidingMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), screenViewBitmap));
                }
            } else {
                if (objectFile.exists()) {
                    slidingMenu.setBackgroundDrawable(Drawable.createFromPath(objectFile.getAbsolutePath()));
                } else {
                    Bitmap screenViewBitmap = ScreenShotUtils.captureView(pageRoot);

                    if (CacheUtils.saveBitmap(screenViewBitmap)) {
                        slidingMenu.setBackgroundDrawable(Drawable.createFromPath(objectFile.getAbsolutePath()));
                        screenViewBitmap.recycle();
                        LKPrefUtils.putBoolean("THEME_IS_CHANGE", false);
                    } else {
                        slidingMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), screenViewBitmap));

                    }

                }
            }
            showStep(1);
            break;
        }
		case 110:
			// Shows the combo counter and its title.
			tv_gain_righttop_progress.setVisibility(View.VISIBLE);
			tv_gain_righttop_progress_title.setVisibility(View.VISIBLE);
			break;
		case 111:
			// Ends the combo, so the next tap starts counting again from x1.
			tapCount = 0;
			break;
		case 10031:
			// msg.obj is the downloaded File. Its name is stored as the slot's current file, and
			// the slot's update flag tells applyDynamicResources to use it on the next initView.
			// Slots 2001 to 2003 change the page's look and also set THEME_IS_CHANGE so the drawer
			// background is captured again.
			switch (msg.arg1) {
			case 2001:
				File bgFile = (File) msg.obj;
				String bgFileName = bgFile.getName();
				LKPrefUtils.putString("DYNAMIC_RESOURCE_PACKET_HONE_BG", bgFileName);
				LKPrefUtils.putBoolean("ISUPDATE_PACKET_HONE_BG", true);
				LKLogUtils.e("1-背景图下载成功");
                LKPrefUtils.putBoolean("THEME_IS_CHANGE", true);
				break;
			case 2002:
				File serachFile = (File) msg.obj;
				String serachFileName = serachFile.getName();
				LKPrefUtils.putString("DYNAMIC_RESOURCE_PACKET_SERACH_BTN", serachFileName);
				LKPrefUtils.putBoolean("ISUPDATE_PACKET_SERACH_BTN", true);
				LKLogUtils.e("2-按钮图下载成功");
                LKPrefUtils.putBoolean("THEME_IS_CHANGE", true);
				break;
			case 2003:
				File serachClickFile = (File) msg.obj;
				String serachClickFileName = serachClickFile.getName();
				LKPrefUtils.putString("DYNAMIC_RESOURCE_PACKET_SERACH_CLICK_BTN",
						serachClickFileName);
				LKPrefUtils.putBoolean("ISUPDATE_PACKET_SERACH_CLICK_BTN", true);
				LKLogUtils.e("3-按钮点击后的图下载成功");
                LKPrefUtils.putBoolean("THEME_IS_CHANGE", true);
				break;
			case 2004:
				File clickVoiceFile = (File) msg.obj;
				String clickVoiceFileName = clickVoiceFile.getName();
				LKPrefUtils.putString("DYNAMIC_RESOURCE_CLICK_VOICE", clickVoiceFileName);
				LKPrefUtils.putBoolean("ISUPDATE_CLICK_VOICE", true);
				LKLogUtils.e("4-点击音效下载成功");
				break;
			case 2005:
				File openVoiceFile = (File) msg.obj;
				String openVoiceFileName = openVoiceFile.getName();
				LKPrefUtils.putString("DYNAMIC_RESOURCE_OPEN_VOICE", openVoiceFileName);
				LKPrefUtils.putBoolean("ISUPDATE_OPEN_VOICE", true);
				LKLogUtils.e("5-打开音效下载成功");
				break;
			case 2006:
				File spanImgFile = (File) msg.obj;
				String spanImgFileName = spanImgFile.getName();
				LKPrefUtils.putString("DYNAMIC_RESOURCE_SPAN_IMG_BTN", spanImgFileName);
				LKPrefUtils.putBoolean("ISUPDATE_SPAN_IMG", true);
				LKLogUtils.e("6-连续点击按钮背景成功");
				break;
			case 2007:
				File countDownPicFile = (File) msg.obj;
				String countDownPicFileName = countDownPicFile.getName();
				LKPrefUtils.putString("DYNAMIC_RESOURCE_COUNTDOWN_PIC",
						countDownPicFileName);
				LKPrefUtils.putBoolean("ISUPDATE_COUNT_DOWN_IMG", true);
				LKLogUtils.e("7-倒计时图片下载成功");
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	protected void requestFail(android.os.Message msg) {
		super.requestFail(msg);

		// Download failures leave the stored names unchanged, so the same files are requested
		// again on the next dynamic-resource response. Any other failure makes the header and
		// footer links clickable again. arg1 1000 also shows the no-network notice and resets the
		// search button after 1.5 s.
		if (msg.arg1 >= 2001 && msg.arg1 <= 2007) {
			switch (msg.arg1) {
			default:
				break;
			}
		} else {
			setClickableAll(true);
			if (msg.arg1 == 1000) {
				showNotifyText(false, getResources().getColor(R.color.color_FFFFFF),
						"暂无网络，请检查网络设置");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						resetSearchState();
						ll_packet_open.setClickable(true);
					}
				}, 1500);
			}
		}
	}

	private void setClickableAll(boolean isCanClick) {
		// Affects only the menu, messages, record and rank controls; the search, tap and open
		// buttons are handled separately.
		ll_menu.setClickable(isCanClick);
		rl_msg.setClickable(isCanClick);
		ll_packet_record.setClickable(isCanClick);
		ll_packet_rank.setClickable(isCanClick);

	}

	/**
	 * 应用动态资源
	 */
	private void applyDynamicResources() {

		// For each slot, a set update flag means loading APP_DATA_DIR plus the stored file name,
		// with the bundled resource used when decoding returns null. Without the flag the bundled
		// resource is used. A new five-stream soundPool is created here and receives the tap
		// sound.
		soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		Bitmap bitmap = null;
		Drawable drawable = null;
		String fileName = null;
		// 判断红包首页背景是否需要更新
		if (LKPrefUtils.getBoolean("ISUPDATE_PACKET_HONE_BG", false)) {
			fileName = LKPrefUtils.getString("DYNAMIC_RESOURCE_PACKET_HONE_BG", "");
			drawable = Drawable.createFromPath(AppConfig.APP_DATA_DIR + fileName);
			if (drawable != null) {
				pageRoot.setBackgroundDrawable(drawable);
			} else {
				pageRoot.setBackgroundResource(R.mipmap.icon_packethomebg);
			}
		} else {
			pageRoot.setBackgroundResource(R.mipmap.icon_packethomebg);
		}

		// 判断 搜索红包 按钮图片是否需要更新
		if (LKPrefUtils.getBoolean("ISUPDATE_PACKET_SERACH_BTN", false)) {
			fileName = LKPrefUtils.getString("DYNAMIC_RESOURCE_PACKET_SERACH_BTN", "");
			bitmap = BitmapFactory.decodeFile(AppConfig.APP_DATA_DIR + fileName);
			if (bitmap != null) {
				iv_packet_search_button.setImageBitmap(bitmap);
			} else {
				iv_packet_search_button.setImageResource(R.mipmap.icon_packetsearch);
			}
		} else {
			iv_packet_search_button.setImageResource(R.mipmap.icon_packetsearch);
		}

		// 判断 搜索红包按钮 点击后的背景图是否需要更新
		if (LKPrefUtils.getBoolean("ISUPDATE_PACKET_SERACH_CLICK_BTN", false)) {
			fileName = LKPrefUtils.getString("DYNAMIC_RESOURCE_PACKET_SERACH_CLICK_BTN", "");
			bitmap = BitmapFactory.decodeFile(AppConfig.APP_DATA_DIR + fileName);
			if (bitmap != null) {
				iv_search_anim_img.setImageBitmap(bitmap);
			} else {
				iv_search_anim_img.setImageResource(R.mipmap.icon_packetsearch_click);
			}
		} else {
			iv_search_anim_img.setImageResource(R.mipmap.icon_packetsearch_click);
		}

		// 判断 红包首页 点击音效是否需要更新
		if (LKPrefUtils.getBoolean("ISUPDATE_CLICK_VOICE", false)) {
			fileName = LKPrefUtils.getString("DYNAMIC_RESOURCE_CLICK_VOICE", "");
			String filePath = AppConfig.APP_DATA_DIR + fileName;
			if (!TextUtils.isEmpty(filePath)) {
				clickSoundId = soundPool.load(filePath, 1);
			} else {
				clickSoundId = soundPool.load(this, R.raw.progress_double_click_voice, 1);
			}
		} else {
			clickSoundId = soundPool.load(this, R.raw.progress_double_click_voice, 1);
		}

		// 判断 连续点击按钮背景是否需要更新
		if (LKPrefUtils.getBoolean("ISUPDATE_SPAN_IMG", false)) {
			fileName = LKPrefUtils.getString("DYNAMIC_RESOURCE_SPAN_IMG_BTN", "");
			drawable = Drawable.createFromPath(AppConfig.APP_DATA_DIR + fileName);
			if (drawable != null) {
				ll_add_progress.setBackgroundDrawable(drawable);
				ll_packet_open.setBackgroundDrawable(drawable);
				ll_last_ten.setBackgroundDrawable(drawable);
			} else {
				ll_add_progress.setBackgroundResource(R.mipmap.icon_packetgainprogress);
				ll_packet_open.setBackgroundResource(R.mipmap.icon_packetgainprogress);
				ll_last_ten.setBackgroundResource(R.mipmap.icon_packetgainprogress);
			}
		} else {
			ll_add_progress.setBackgroundResource(R.mipmap.icon_packetgainprogress);
			ll_packet_open.setBackgroundResource(R.mipmap.icon_packetgainprogress);
			ll_last_ten.setBackgroundResource(R.mipmap.icon_packetgainprogress);
		}
		// 判断 倒计时图片是否需要更新
		if (LKPrefUtils.getBoolean("ISUPDATE_COUNT_DOWN_IMG", false)) {
			fileName = LKPrefUtils.getString("DYNAMIC_RESOURCE_COUNTDOWN_PIC", "");
			bitmap = BitmapFactory.decodeFile(AppConfig.APP_DATA_DIR + fileName);
			if (bitmap != null) {
				iv_alltime_image.setImageBitmap(bitmap);
			} else {
				iv_alltime_image.setImageResource(R.mipmap.icon_packetcountdown_time);
			}
		} else {
			iv_alltime_image.setImageResource(R.mipmap.icon_packetcountdown_time);
		}

	}

	/**
	 * 页面步骤
	 *
	 * @param step
	 */
	private void showStep(int step) {
		// Steps 1 to 4 map to search, tap, open and menu release. Any other value does nothing.
		switch (step) {
		case 1:// 搜索红包
			showSearchState();
			break;
		case 2:// 抢红包
			showRobState();
			break;
		case 3:// 拆红包
			showOpenState();
			break;
		case 4:// 释放slidingMenu
			refreshMenuState();
			break;
		}
	}

	/**
	 * 搜索红包状态
	 */
	private void showSearchState() {
		// Until SEARCH_PACKET is set, the overlay and hand point at the search button, the drawer
		// stays locked and the links stay unclickable. Once it is set, everything is released.
		boolean searchPacket = LKPrefUtils.getBoolean("SEARCH_PACKET", false);
		setClickableAll(searchPacket);
		if (!searchPacket) {
			rl_tops.setVisibility(View.VISIBLE);
			rl_alpha.setVisibility(View.VISIBLE);
			slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			setHandAnimation(true, 1);
		} else {
			rl_tops.setVisibility(View.GONE);
			rl_alpha.setVisibility(View.GONE);
			setHandAnimation(false, 1);
			slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * 进入抢红包页面状态
	 */
	private void showRobState() {
		// Until ROB_PACKET is set, the overlay shows the tap guide with the second hand, hides the
		// menu hint and disables the links. The drawer is locked only if it is not already open,
		// so an open drawer is not forced shut.
		boolean robPacket = LKPrefUtils.getBoolean("ROB_PACKET", false);
		setClickableAll(robPacket);
		if (!robPacket) {
			rl_tops.setVisibility(View.VISIBLE);
			rl_menu_left.setVisibility(View.GONE);
			setClickableAll(false);
			rl_rob_packet.setVisibility(View.VISIBLE);
			setHandAnimation(true, 2);
			iv_fcRob.setVisibility(View.VISIBLE);
			iv_fcOpen.setVisibility(View.GONE);
			if (!drawerOpen) {
				slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}

		} else {
			rl_tops.setVisibility(View.GONE);
			rl_rob_packet.setVisibility(View.GONE);
			slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			setHandAnimation(false, 2);
		}
	}

	/**
	 * 打开红包状态
	 */
	private void showOpenState() {
		// Until OPEN_PACKET is set, the overlay swaps the tap guide for the open guide and hides
		// the second hand. Once set, the overlay is removed and the drawer unlocked.
		boolean openPacket = LKPrefUtils.getBoolean("OPEN_PACKET", false);
		setClickableAll(openPacket);
		if (!openPacket) {
			rl_tops.setVisibility(View.VISIBLE);
			setClickableAll(false);
			rl_rob_packet.setVisibility(View.VISIBLE);
			iv_open.setVisibility(View.VISIBLE);
			iv_rob_pack.setVisibility(View.GONE);
			iv_hand_two.setVisibility(View.GONE);
			iv_fcRob.setVisibility(View.GONE);
			iv_fcOpen.setVisibility(View.VISIBLE);
			if (!drawerOpen) {
				slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}

		} else {
			rl_tops.setVisibility(View.GONE);
			rl_rob_packet.setVisibility(View.GONE);
			slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * 释放侧滑
	 */
	private void refreshMenuState() {
		// The drawer is released when SELF_INFORMATION is set or when neither SEARCH_PACKET nor
		// OPEN_PACKET is. For example, a user who has searched but not opened gets the menu hint
		// and a locked drawer, unless an advert is showing or the tap/open guide is visible.
		rl_menu_left.setVisibility(View.GONE);
		boolean openPacket = LKPrefUtils.getBoolean("OPEN_PACKET", false);
		boolean selfInfo = LKPrefUtils.getBoolean("SELF_INFORMATION", false);
		boolean searchPacket = LKPrefUtils.getBoolean("SEARCH_PACKET", false);

		if ((!openPacket && !searchPacket) || selfInfo) {
			rl_tops.setVisibility(View.GONE);
			rl_menu_left.setVisibility(View.GONE);
			slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			setClickableAll(true);

		} else if (advertDialog == null || !advertDialog.isShowing()) {
			rl_tops.setVisibility(View.VISIBLE);
			if (rl_rob_packet.getVisibility() != View.VISIBLE)
			{
				rl_menu_left.setVisibility(View.VISIBLE);
				if (!drawerOpen) {
					slidingLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				setClickableAll(false);
			}
		}
	}

	/**
	 * 处理系统通知栏跳转操作
	 */
	private void handleSystemJump() {
		// JUMP_SOURCE is read as a string here, and only "1" opens the system chat. "double" is
		// stripped from the account id before it is passed on as USER_ID.
		String action = getIntent().getStringExtra("JUMP_SOURCE");
		if ("1".equals(action)) {
			String nick = getIntent().getStringExtra("SYSTEM_NICK");
			String avatar = getIntent().getStringExtra("SYSTEM_AVATAR");
			String accountId = getIntent().getStringExtra("SYSTEM_ID");

			Intent chatIntent = new Intent(this, SystemChatActivity.class);
			chatIntent.putExtra("JUMP_SOURCE", 3);
			chatIntent.putExtra("USER_AVATAR", avatar);
			chatIntent.putExtra("USER_ID", accountId.replace("double", ""));
			chatIntent.putExtra("USER_NICK", nick);
			startActivity(chatIntent);
		}
	}


    /**
     * NOFINDUSER posts an IM registration tagged with what 10000 for dataUpdating. The
     * friend-request broadcast sets the badge from its flag alone, without the unread count that
     * updateNotifyBadge also checks. The alias broadcast loads the profile and resumes or stops
     * push according to pushEnabled, which defaults to on.
     */
    private class EventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("NOFINDUSER".equals(intent.getAction())) {
				HashMap<String, Object> params = new HashMap<>();
				String userId = LKPrefUtils.getString("USER_ID", "");
				params.put("token", userToken);
				params.put("userId", userId);
				params.put("password", AppConfig.DEFAULT_CODE_VALUE);
				Message msg = new Message();
				msg.what = 10000;
				LKPostRequest.getData(mHandler, ServerUrls.IM_REGISTER, params, msg, false);
			}
			else if ("IM_HAS_NEWMSG".equals(intent.getAction())) {
				// 更新红点未读
				updateNotifyBadge();
			} else if ("BROADCAST_USER_REQUESTADD".equals(intent.getAction())) {
				boolean isReqNotify = LKPrefUtils.getBoolean("NOTIFY_USER_REQUESTADD",
						false);
				if (isReqNotify) {
					msgText.setVisibility(View.VISIBLE);
				} else {
					msgText.setVisibility(View.GONE);
				}
			} else if ("JUPSH_SET_ALIAS".equals(intent.getAction())) {
				String userId = LKPrefUtils.getString("USER_ID", "");
				ProfileLoader.getInstance().loadProfile(RedPacketActivity.this, userId, mHandler);
                boolean allowPush = LKPrefUtils.getBoolean(PrefKeys.pushEnabled, true);
                if(allowPush){
                    JPushInterface.resumePush(getApplicationContext());
                }else{
                    JPushInterface.stopPush(getApplicationContext());
                }
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes handleSystemJump read the new intent's extras rather than those from the
		// first launch.
		super.onNewIntent(intent);
		setIntent(intent);
		// 系统通知跳转
		handleSystemJump();
	}

	@Override
	protected void onResume() {
		// Redraws the drawer from the stored values each time the screen returns to the
		// foreground.
		super.onResume();
		refreshUserInfo();
	}

	@Override
	protected void onStop() {
		// Leaving the screen re-applies step 4, so the menu hint and drawer lock match the current
		// flags when the user comes back.
		super.onStop();
		showStep(4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset make a second call skip unregistering.
		if (eventReceiver != null) {
			unregisterReceiver(eventReceiver);
			eventReceiver = null;
		}

	}

	@Override
	public
    boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits only when pressed again within 2 s. For example, a press at 0 ms shows the
		// toast, one at 1500 ms finishes, and one at 2500 ms would show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lastBackPressTime != null && System.currentTimeMillis() - lastBackPressTime < 2000) {
				finish();
				return true;
			} else {
				LKToastUtil.showToastShort(this, getResources().getString(R.string.return_again));
				lastBackPressTime = System.currentTimeMillis();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 from the details screen returns the page to the search stage: rewards are
		// refetched, the search layout is shown, the progress and ring are zeroed, all combo
		// animations are reset and cancelled, and the counter is hidden. requestCode is not
		// checked.
		if (resultCode == 10) {
            requestRewardInfo();
            rl_serach_layout.setVisibility(View.VISIBLE);
            rl_gain_open_packet_layout.setVisibility(View.GONE);
            ripple_search_anim_layout.stopRippleAnimation();
            ripple_search_anim_layout.setVisibility(View.GONE);
            iv_packet_search_button.setEnabled(true);

            ll_add_progress.setEnabled(false);
            ll_add_progress.setVisibility(View.VISIBLE);
            ll_packet_open.setVisibility(View.GONE);
            notifyFadeAnimation.cancel();
            notifyLayout.setVisibility(View.GONE);

            tv_search_hint.clearAnimation();
            tv_search_hint.setVisibility(View.GONE);

            this.gainProgress = 0;
            tv_progress.setText((int) gainProgress + "%");
            iv_packet_search_button.setVisibility(View.VISIBLE);

            ll_packet_open.setClickable(true);

            progressFull = false;
            this.gainProgress = 0f;

            gainPacketProgress.reset();
            gainPacketProgress.setValue(0f);


            comboDismissAnimation.reset();
            comboRestoreAnimation.reset();
            comboBigAnimation.reset();
            comboNarrowAnimation.reset();
            comboReplyAnimation.reset();

            comboBigAnimation.cancel();
            comboNarrowAnimation.cancel();
            comboReplyAnimation.cancel();
            comboRestoreAnimation.cancel();
            comboDismissAnimation.cancel();

            tapCount = 0;

            tv_gain_righttop_progress_title.clearAnimation();
            tv_gain_righttop_progress.clearAnimation();

            tv_gain_righttop_progress.setVisibility(View.GONE);
            tv_gain_righttop_progress_title.setVisibility(View.INVISIBLE);

		}
	}

}
