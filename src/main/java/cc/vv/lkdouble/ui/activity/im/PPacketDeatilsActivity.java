/*
 * Shows the outcome of opening a personal red packet, with an advertisement in a square area above
 * it. initView reads the launching intent's extras, sizes the ad containers and loads the opening
 * sound. initData then sends two POST requests that both reply through the shared handler. getData
 * tells the replies apart by the class of msg.obj: the details reply picks the just-grabbed,
 * already-opened or nothing-gained view, and the ad reply stores the ad fields that the click
 * handler and video callback read later. requestFail shows the failure layout for the details
 * request and the default ad for any other failure.
 */
package cc.vv.lkdouble.ui.activity.im;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.AdvertiseObj;
import cc.vv.lkdouble.bean.PersonPacketDetailsObj;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.sendrp.ReceiveRPActivity;
import cc.vv.lkdouble.ui.activity.redpacket.ADVWebViewActivity;
import cc.vv.lkdouble.ui.activity.redpacket.video.MediaController;
import cc.vv.lkdouble.ui.activity.redpacket.video.SuperVideoPlayer;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.HashMap;

import tech.galvirix.lkclasslib.bitmap.ImageOptions;
import tech.galvirix.lkclasslib.common.util.LKCommonUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKNetUtil;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 个人红包详情
 */

@LKContentView(R.layout.activity_person_packet_details)
public class PPacketDeatilsActivity extends WhiteSBBaseActivity {
    /** 请求失败布局 */
    @LKViewInject(R.id.rl_failure_packet_details)
    private RelativeLayout failureLayout;
    /** 广告图片布局 */
    @LKViewInject(R.id.rl_image)
    private RelativeLayout imageLayout;
    /** 广告图片 */
    @LKViewInject(R.id.iv_advertise_image)
    private ImageView advertiseImage;
    /** 广告动态布局 */
    @LKViewInject(R.id.ll_advertise_video)
    private FrameLayout advertiseVideoLayout;
    /** 播放按钮 */
    @LKViewInject(R.id.play_btn)
    private ImageView playButton;
    /** 视频播放布局 */
    @LKViewInject(R.id.video_player_item_1)
    private SuperVideoPlayer videoPlayer;
    /** 领取结果父布局 */
    @LKViewInject(R.id.ll_gainpacket_result)
    private LinearLayout gainResultLayout;
    /** 提示是抢到的还是已拆开的 */
    @LKViewInject(R.id.tv_gain_notify)
    private TextView gainNotifyText;
    /** 领到的结果 */
    @LKViewInject(R.id.tv_gain_result)
    private TextView gainResultText;
    /** 已存入账户的提醒 */
    @LKViewInject(R.id.tv_notify_user)
    private TextView notifyUserText;
    /** 返回聊天 */
    @LKViewInject(R.id.tv_error_gohome)
    private TextView errorGoHomeText;
    /** 个人红包详情原型 */
    private PersonPacketDetailsObj.PersonPacketDetailsInfo packetDetails;
    /** 红包id */
    private String redPacketId;
    /** 个人获取的结果 */
    private int personGainCode;
    /** 用户id */
    private String userId;
    /**红包状态**/
    private int redPacketState;
    /**
     * Both flags come from the launching intent and are passed unchanged to ReceiveRPActivity when
     * the share row is tapped.
     */
    private boolean isRpSend;
    private boolean isRpSingle;
    /** 广告类型 */
    private String advType;
    /** 广告链接 */
    private String advLink;
    /** 广告的跳转链接 */
    private String advOutLink;
    /** 广告的标题 */
    private String advTitle;
    /** 广告id */
    private String advId;
    /** 声音池 */
    private SoundPool soundPool;
    /** soundid */
    private int soundId;
    /** 屏幕的正方形size */
    private int squareSize;
    /** 屏幕的宽度 */
    private int screenWidth;

    /**
     *标题
     */
    @LKViewInject(R.id.tv_describeTitle)
    private TextView describeTitleText;

    /**
     * 右下角icon
     */
    @LKViewInject(R.id.iv_share_icon)
    private ImageView shareIcon;

    /**
     *工具栏的标题
     */
    @LKViewInject(R.id.tv_notify_title)
    private TextView notifyTitleText;

    /**
     * 工具栏的描述
     */
    @LKViewInject(R.id.tv_notify_desc)
    private TextView notifyDescText;

    /**
     * 显示领取金额布局
     */
    @LKViewInject(R.id.ll_success_packet_details)
    private LinearLayout successLayout;

    /**
     * One handler serves the five annotated view ids and branches on the clicked view's id;
     * tv_error_gohome and ll_back both just close the activity.
     */
    @LKEvent(value = {R.id.tv_error_gohome, R.id.ll_back, R.id.ll_share, R.id.iv_advertise_image, R.id.play_btn})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_error_gohome:
                //返回聊天界面
                finish();
                break;
            case R.id.ll_back:
                finish();
                break;
            // Opens the view of everyone's results, passing the packet id and the two flags that
            // initView read.
            case R.id.ll_share:
                Intent intent = new Intent(this, ReceiveRPActivity.class);
                intent.putExtra("REDPACKET_ID", redPacketId);
                intent.putExtra("IS_RP_SEND", isRpSend);
                intent.putExtra("IS_RP_SINGLE", isRpSingle);
                startActivity(intent);
                break;
            // While no ad reply has set advOutLink, or it is empty, tapping the image does
            // nothing. The location "3" matches the location sent in the ad request.
            case R.id.iv_advertise_image:
                if (!TextUtils.isEmpty(advOutLink)) {
                    Intent intent2 = new Intent(this, ADVWebViewActivity.class);
                    intent2.putExtra("ADVWEB_TITLE", advTitle);
                    intent2.putExtra("ADV_WEB_URL", advOutLink);
                    intent2.putExtra("ADV_LOCATION", "3");
                    intent2.putExtra("ADV_ID",advId);
                    intent2.putExtra("IS_SPLASH_ADV",false);
                    startActivity(intent2);
                }
                break;
            // Always starts advLink from position 0, so tapping after a pause replays the video
            // from the start rather than resuming it.
            case R.id.play_btn:
                playButton.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setAutoHideController(true);
                Uri uri = Uri.parse(advLink);
                videoPlayer.loadAndPlay(uri, 0);
                break;
        }
    }

    /**
     * Attached to the player only in showAdvert's video branch, so these methods run only for
     * video ads; onPause also calls onPausePlay directly.
     */
    private SuperVideoPlayer.VideoPlayCallback videoCallback = new SuperVideoPlayer.VideoPlayCallback() {
        @Override
        public void onPlayFinish() {
            videoPlayer.closeVideo();
            playButton.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            //实现播放结束返回按钮
            restoreOrientation();
        }

        // Toggles full screen. From landscape it returns to portrait and restores the square size
        // from adjustLayoutSize (1080 x 1080 on a 1080 px wide screen). Otherwise it switches to
        // landscape and makes the container match its parent in both directions.
        @Override
        public void onSwitchPageType() {
            //全屏显示逻辑判断
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.PageType.SHRINK);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) advertiseVideoLayout.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = squareSize;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.PageType.EXPAND);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) advertiseVideoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        @Override
        public void onCloseVideo() {
        }

        @Override
        public void onPausePlay() {
            videoPlayer.pausePlay(true);
        }
    };

    /**
     * isGain picks the background and wording, and both branches show the amount as
     * MoneyUtils.formatMoney followed by "元". The first two setVisibility calls undo showNoGain's
     * hiding of those texts, but notifyUserText is not made visible again here.
     */
    private void showResult(boolean isGain, double gainResult) {
        gainNotifyText.setVisibility(View.VISIBLE);
        gainResultText.setVisibility(View.VISIBLE);
        gainNotifyText.setTextColor(getResources().getColor(R.color.color_4E4E4E));
        gainResultText.setTextColor(getResources().getColor(R.color.color_454545));
        if (isGain) {
            //刚抢到
            gainResultLayout.setBackgroundResource(R.mipmap.icon_gain_packet_bg);
            gainNotifyText.setText("恭喜获得");
            gainResultText.setText(MoneyUtils.formatMoney(gainResult) + "元");
            notifyUserText.setText("已存入账户，可直接使用");
        } else {
            gainResultLayout.setBackgroundResource(R.mipmap.icon_gained_packet_bg);
            gainNotifyText.setText("已抢到");
            gainResultText.setText(MoneyUtils.formatMoney(gainResult) + "元");
            notifyUserText.setText("不能太贪心呦，已经存入账号了");
        }
        //状态和右下角icon
        shareIcon.setImageResource(R.mipmap.icon_person_packetdet_lucky);
        notifyTitleText.setText("查看大家手气");

        //隐藏描述
        notifyDescText.setVisibility(View.GONE);
    }

    /**
     * Only a positive amount counts as a gain; null details or an amount of 0 or less go to
     * showNoGain. For example, state 0 with 1.5 plays the sound and shows "恭喜获得", while state 1
     * with the same amount shows "已抢到" in silence.
     */
    private void showGainResult() {
        if (packetDetails != null && (packetDetails.redpaketMoney) > 0) {
            //0：抢到，1：拆开
            if (redPacketState == 0) {
                //播放声音
                soundPool.play(soundId, 1, 1, 0, 0, 1);
                showResult(true, packetDetails.redpaketMoney);
            } else {
                showResult(false, packetDetails.redpaketMoney);
            }

        } else {
            showNoGain();
        }
    }

    /**
     * Up to 5 simultaneous streams on the system audio stream. A preference flag selects a
     * downloaded sound file named by another preference under AppConfig.APP_DATA_DIR; otherwise
     * the bundled raw resource is loaded.
     */
    private void initSound() {
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        //优先使用动态下发的开红包音效
        if (LKPrefUtils.getBoolean("ISUPDATE_OPEN_VOICE", false)) {
            String name = LKPrefUtils.getString("DYNAMIC_RESOURCE_OPEN_VOICE", "");
            String resPath = AppConfig.APP_DATA_DIR + name;
            soundId = soundPool.load(resPath, 1);
        } else {
            soundId = soundPool.load(this, R.raw.packet_open_voice, 1);
        }
    }

    /**
     * 实现播放视频返回按钮
     */
    private void restoreOrientation() {
        // Acts only in landscape, returning to portrait and the shrunk controller; in portrait it
        // does nothing.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    /**
     * 调整控件的大小
     */
    private void adjustLayoutSize() {
        // Both ad containers become squares with a side equal to the screen width, e.g. 720 x 720
        // on a 720 px wide screen. screenWidth and squareSize are kept so onSwitchPageType can
        // restore this size when leaving full screen.
        screenWidth = LKCommonUtils.getScreenWidth(this);
        squareSize = screenWidth;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = squareSize;
        imageLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) advertiseVideoLayout.getLayoutParams();
        layoutParams1.width = screenWidth;
        layoutParams1.height = squareSize;
        advertiseVideoLayout.setLayoutParams(layoutParams1);

    }

    /**
     * Sends two independent requests to mHandler. Their replies may arrive in either order, so
     * getData dispatches on the reply class rather than on order. The local userId comes from
     * preferences, not from the USER_ID extra held in the field. redPacketId must already be set
     * by initView.
     */
    private void requestDetails() {
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        String url = ServerUrls.redpaketSplitRedpaketUrl;
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("userId", userId);
        map.put("redpaketId", redPacketId);
        LKPostRequest.getData(mHandler, url, map, PersonPacketDetailsObj.class, true);
        LKLogUtils.e("个人红包详情的url:" + url);
        //请求广告
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("token", token);
        requestMap.put("userId", userId);
        requestMap.put("redpaketId", redPacketId);
        // Location "3" selects the ad slot; the image click passes the same value on as
        // ADV_LOCATION.
        requestMap.put("location", "3");
        LKLogUtils.e("红包详情广告的url:" + ServerUrls.adFindAdvByLocationUrl);
        LKPostRequest.getData(mHandler, ServerUrls.adFindAdvByLocationUrl, requestMap, AdvertiseObj.class, false);
    }

    /**
     * 什么都没有抢到
     */
    private void showNoGain() {
        // Hides all three result texts; showResult later shows only the first two again.
        gainResultLayout.setBackgroundResource(R.mipmap.icon_nonogain);
        gainNotifyText.setVisibility(View.GONE);
        gainResultText.setVisibility(View.GONE);
        notifyUserText.setVisibility(View.GONE);
        //状态和右下角icon
        shareIcon.setImageResource(R.mipmap.icon_person_packetdet_lucky);
        notifyTitleText.setText("查看大家手气");
        //隐藏描述
        notifyDescText.setVisibility(View.GONE);
    }

    /**
     * 显示默认广告
     */
    private void showDefaultAdvert() {
        // Fallback for a failed ad request, a non-200 reply, empty ad data or an ad type other
        // than "1" or "2": a bundled image with the video area hidden.
        advertiseImage.setImageResource(R.mipmap.icon_packetdetailsadvece);
        imageLayout.setVisibility(View.VISIBLE);
        advertiseVideoLayout.setVisibility(View.GONE);
    }

    /**
     * Type "1" loads advLink as an image stretched with FIT_XY. Type "2" shows the video area and
     * wires the callback. Any other type changes nothing here, and getData calls this only for "1"
     * or "2".
     */
    private void showAdvert() {
        if ("1".equals(advType)) {
            imageLayout.setVisibility(View.VISIBLE);
            advertiseVideoLayout.setVisibility(View.GONE);
            ImageOptions options = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            LK.image().bind(advertiseImage, advLink, options);
        } else if ("2".equals(advType)) {
            imageLayout.setVisibility(View.GONE);
            videoPlayer.setVideoPlayCallback(videoCallback);
            advertiseVideoLayout.setVisibility(View.VISIBLE);
            //视频广告，WiFi下自动播放
            LKNetUtil lkNetUtil = new LKNetUtil();
            int netWorkType = lkNetUtil.getNetworkType(this);
            if (LKPrefUtils.getBoolean("WIFI_AUTO_PLAYER", true) && netWorkType == ConnectivityManager.TYPE_WIFI) {
                playButton.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setAutoHideController(true);
                Uri uri = Uri.parse(advLink);
                videoPlayer.loadAndPlay(uri, 0);
            }
        }

    }

    @Override
    protected void getData(Message msg) {
        // closeLoader runs only for the details reply; the ad reply never touches the loader.
        if (msg.obj instanceof PersonPacketDetailsObj) {
            closeLoader();
            PersonPacketDetailsObj personPacketDetailsObj = (PersonPacketDetailsObj) msg.obj;
            LKLogUtils.e("个人红包详情的code:" + personPacketDetailsObj.code);
            LKLogUtils.e("个人红包详情的data:" + personPacketDetailsObj.data);
            // Code 200 shows the success layout whether or not data is present. Code 505 shows a
            // token error and logs out, leaving both layouts unchanged. Any other code shows the
            // nothing-gained view inside the success layout rather than the failure layout.
            if (200 == personPacketDetailsObj.code) {
                //请求成功
                if (personPacketDetailsObj.data != null) {
                    packetDetails = personPacketDetailsObj.data;
                    //显示抢的结果
                    showGainResult();
                } else {
                    showNoGain();
                }
                successLayout.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
            } else if (personPacketDetailsObj.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                showNoGain();
                successLayout.setVisibility(View.VISIBLE);
                failureLayout.setVisibility(View.GONE);
            }
        } else if (msg.obj instanceof AdvertiseObj) {
            AdvertiseObj advertiseObj = (AdvertiseObj) msg.obj;
            LKLogUtils.e("个人红包详情广告的code:" + advertiseObj.code);
            LKLogUtils.e("个人红包详情广告的data:" + advertiseObj.data);
            // The fields are stored before the type check, so an ad of unknown type still sets
            // advOutLink, and tapping its default image then opens that link.
            if (200 == advertiseObj.code) {
                AdvertiseObj.AdvertiseDatasObj advertiseDatasObj = advertiseObj.data;
                if (advertiseDatasObj != null) {
                    advType = advertiseDatasObj.advType;
                    advLink = advertiseDatasObj.advLink;
                    advOutLink = advertiseDatasObj.advOutLink;
                    advTitle = advertiseDatasObj.advTitle;
                    advId=advertiseDatasObj.advId;
                    if ("1".equals(advType) || "2".equals(advType)) {
                        showAdvert();
                    } else {
                        showDefaultAdvert();
                    }
                } else {
                    showDefaultAdvert();
                }
            } else {
                showDefaultAdvert();
            }
        }
    }

    @Override
    protected void initData() {
        requestDetails();
    }

    @Override
    protected void initView() {
        super.initView();
        //调整控件的大小
        adjustLayoutSize();
        // Read after adjustLayoutSize and before requestDetails uses redPacketId. A missing
        // REDPACKET_STATE defaults to 0, which showGainResult treats as just grabbed and plays the
        // sound.
        redPacketId = getIntent().getStringExtra("REDPACKET_ID");
        personGainCode = getIntent().getIntExtra("PERSON_GAIN_CODE", 0);
        redPacketState = getIntent().getIntExtra("REDPACKET_STATE", 0);
        userId = getIntent().getStringExtra("USER_ID");
        isRpSend = getIntent().getBooleanExtra("IS_RP_SEND", false);
        isRpSingle=getIntent().getBooleanExtra("IS_RP_SINGLE",false);

        //设置标题
        describeTitleText.setText(getResources().getString(R.string.string_label_packetdetails_title));
        describeTitleText.setVisibility(View.VISIBLE);

        //设置返回按钮文字
        errorGoHomeText.setText("返回聊天");

        //初始化声音
        initSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the new one; this method does
        // not re-read the extras or send the requests again.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses any playing video through the callback and shows the play button again; tapping
        // it replays from position 0.
        videoCallback.onPausePlay();
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the play button back whenever the activity returns to the foreground.
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        if (msg.obj instanceof PersonPacketDetailsObj) {
            successLayout.setVisibility(View.GONE);
            failureLayout.setVisibility(View.VISIBLE);
            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
        } else {
            showDefaultAdvert();
        }
    }
}
