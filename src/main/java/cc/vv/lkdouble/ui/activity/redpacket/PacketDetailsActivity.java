/*
 * Shows what happened when a red packet was opened, received through a share or just viewed, with
 * an advert below it. initView reads the intent extras and the saved guide flags, makes the advert
 * area square and loads the open sound. initData then sends one packet request (grab, share or
 * details, chosen by the extras) alongside an advert request. Every reply lands in getData, which
 * tells the replies apart by their class; a grab or share reply with code 200 chains a details
 * request, and the details reply drives showPacketResult. The title text that showGainResult or
 * showNoGainState writes is later read by the click handler to decide what sharing does.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.AdvertiseObj;
import cc.vv.lkdouble.bean.PacketDetailsObj;
import cc.vv.lkdouble.bean.RequestRPInfoObj;
import cc.vv.lkdouble.bean.RequestRPObj;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.im.IMActivity;
import cc.vv.lkdouble.ui.activity.im.otherpage.MemberSelectActivity;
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
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 红包详情
 */
@LKContentView(R.layout.activity_packet_details)
public class PacketDetailsActivity extends WhiteSBBaseActivity {

    @LKViewInject(R.id.tv_notify_title)
    private TextView notifyTitleView;//标题
    @LKViewInject(R.id.tv_notify_desc)
    private TextView notifyDescView;//和标题一一对应
    @LKViewInject(R.id.ll_success_packet_details)
    private LinearLayout successPacketLayout;//拆红包成功的容器
    @LKViewInject(R.id.rl_failure_packet_details)
    private RelativeLayout failurePacketLayout;//拆红包失败的容器
    @LKViewInject(R.id.rl_image)
    private RelativeLayout imageContainer;//图片容器
    @LKViewInject(R.id.iv_advertise_image)
    private ImageView advertiseImage;//广告位图片
    @LKViewInject(R.id.ll_advertise_video)
    private FrameLayout advertiseVideoLayout;//广告视频的容器
    @LKViewInject(R.id.play_btn)
    private ImageView playButton;//播放按钮
    @LKViewInject(R.id.video_player_item_1)
    private SuperVideoPlayer videoPlayer;//视频组件
    @LKViewInject(R.id.ll_gainpacket_result)
    private LinearLayout gainResultLayout;//获得红包的布局，包括获得红包的回显信息
    @LKViewInject(R.id.tv_gain_notify)
    private TextView gainNotifyText;//恭喜获得/已抢到...
    @LKViewInject(R.id.tv_gain_result)
    private TextView gainResultText;//获得的钱包的回显
    @LKViewInject(R.id.tv_notify_user)
    private TextView notifyUserText;//不能太贪心呦，已经存入账号了/已存入账户，可直接使用
    @LKViewInject(R.id.tv_error_gohome)
    private TextView errorGoHomeText;//出错时点击关闭界面
    /**
     * Set only from a grab or share reply; together with packetDetails it lets requestFail tell a
     * packet request failure from an advert failure.
     */
    private RequestRPObj redPacketResponse;//返回红包打开信息
    /**
     * Its state field picks between the first-open and already-opened views in showPacketResult,
     * and only state 0 plays the open sound.
     */
    private RequestRPInfoObj redPacketInfo;//根据code处理好的红包信息
    /**
     * Non-null once a details reply with code 200 and data arrives; showPacketResult and the relay
     * share click both read it, so neither may run before that.
     */
    private PacketDetailsObj.PacketDetailsInfo packetDetails;//根据code处理好的红包详情的信息
    private String redPacketId;//红包对应的id
    private String redPacketAdds;//分享红包时传递的REDPACKET_ADDES
    private String redPacketAdLog;//分享红包时传递的REDPACKET_ADLOG
    /**
     * Compared with 1001 in requestData; the default 0, used when the extra is absent, takes the
     * share or details path.
     */
    private int jumpSource;//红包来源
    /**
     * Defaults to true, so an intent without this extra only asks for details and never sends the
     * share request.
     */
    private boolean fromSelf;//是否从自己IM界面跳转
    private String fromUserId;//红包发送来源的id
    /**
     * Set by both the grab/share reply and the details reply; showPacketResult shows the no-gain
     * state when it is false.
     */
    private boolean hasPacketData;//判断是否有红包信息返回
    private String advType;//广告素材类型：1：图片；2：视频。
    private String advLink;//广告链接
    @LKViewInject(R.id.rl_gain_money_guide)
    private RelativeLayout gainMoneyGuideLayout;//获得钱包引导
    @LKViewInject(R.id.rl_share_packet_guide)
    private RelativeLayout sharePacketGuideLayout;//分享红包引导
    /**
     * Both hold the screen width, so the advert area is square; onSwitchPageType restores this
     * size when it leaves landscape.
     */
    private int imageWidth, imageHeight;//重置图片的高度和宽度
    /**
     * Both flags are read once in initView; the click handlers write the preferences but leave
     * these fields unchanged while the screen lives.
     */
    private boolean moneyGainedBefore;//是否已经点击过获得钱包的引导
    private boolean sharedBefore;//是否分享过
    private String advOutLink;//跳转外链
    private String advTitle, advId;//开启的广告的标题,广告id
    private SoundPool soundPool;//声音池：播放声音效果时用
    /**
     * Returned by SoundPool.load in initSoundPool and passed to play when a packet is opened for
     * the first time.
     */
    private int soundId;//加载的声音的id
    /**
     * Header text and expand option, both made visible in initView; tapping the option opens
     * PacketLuckyActivity for the same packet id.
     */
    @LKViewInject(R.id.tv_describeTitle)
    private TextView describeTitleView;
    @LKViewInject(R.id.ll_expandOption)
    private LinearLayout expandOptionLayout;
    @LKViewInject(R.id.iv_expandType)
    private ImageView expandTypeIcon;
    /**
     * Share button; its visibility is one of the conditions for showing the share guide after the
     * money guide is dismissed.
     */
    @LKViewInject(R.id.ll_share)
    private LinearLayout shareLayout;
    @LKViewInject(R.id.iv_share_icon)
    private ImageView shareIcon;
    @Override
    protected void initView() {
        super.initView();
        // Sizes the advert image and video containers to a square before any advert reply can fill
        // them.
        adjustImageSize();
        //对传入的参数进行处理
        redPacketAdds = getIntent().getStringExtra("REDPACKET_ADDES");
        redPacketAdLog = getIntent().getStringExtra("REDPACKET_ADLOG");
        redPacketId = getIntent().getStringExtra("REDPACKET_ID");
        jumpSource = getIntent().getIntExtra("JUMP_SOURCE", 0);
        fromSelf = getIntent().getBooleanExtra("REDPACKET_FROM_ISSELF", true);
        fromUserId = getIntent().getStringExtra("REDPACKET_FROM_ID");
        // Result code 10 is set at once so the caller gets it however the screen is left; nothing
        // later in this class changes it.
        setResult(10);
        describeTitleView.setText(getResources().getString(R.string.string_label_packetdetails_title));
        describeTitleView.setVisibility(View.VISIBLE);
        expandTypeIcon.setImageResource(R.mipmap.icon_packet_details_lucky);
        expandTypeIcon.setVisibility(View.VISIBLE);
        expandOptionLayout.setVisibility(View.VISIBLE);
        //引导是否已经显示过：点击过获得钱包引导、分享过就不再提示
        moneyGainedBefore = LKPrefUtils.getBoolean("PACKET_DETAIL_MONEY", false);
        sharedBefore = LKPrefUtils.getBoolean("PACKET_DETAIL_SHARE", false);
        // Loaded during setup rather than when a reply arrives, so showPacketResult can play the
        // stored id directly.
        initSoundPool();
    }

    @Override
    protected void initData() {
        // Both the packet request and the advert request go out from here; see requestData.
        requestData();
    }

    @LKEvent({R.id.ll_expandOption,R.id.ll_back, R.id.tv_error_gohome, R.id.iv_fc_share, R.id.iv_fc_result, R.id.ll_share, R.id.iv_advertise_image, R.id.play_btn})
    private void onViewClicked(View view) {
        Intent intent = new Intent();
        // The current title acts as the state that decides the share action; showGainResult and
        // showNoGainState set it.
        String title = notifyTitleView.getText().toString();
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_error_gohome:
                finish();
                break;
            case R.id.ll_expandOption:
                intent.putExtra("REDPACKET_ID", redPacketId);
                intent.setClass(this, PacketLuckyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_share://分享红包或者进入小圈
            case R.id.iv_fc_share://分享引导
                // The share button and the share guide go through one branch, so tapping either
                // hides the guide and marks sharing as seen.
                sharePacketGuideLayout.setVisibility(View.GONE);
                //已经分享过就不用提示了
                LKPrefUtils.putBoolean("PACKET_DETAIL_SHARE", true);
                // In this class the title becomes this text only when showGainResult gets
                // canDligate true, which only showPacketResult passes after packetDetails and its
                // getRedPaket are set, so the money read below is present.
                if ("红包接力大作战".equals(title)) {//分享红包
                    intent.setClass(this, MemberSelectActivity.class);
                    intent.putExtra("JUMP_SOURCE", 1);//跳转的来源：1分享红包的界面
                    intent.putExtra("REDPACKET_ID", redPacketId);
                    // The money is sent as a string built by concatenation, e.g. 1.5 becomes
                    // "1.5".
                    intent.putExtra("REDPACKET_MONEY", packetDetails.getRedPaket.redpaketMoney + "");
                    intent.putExtra("REDPACKET_ADDES", redPacketAdds);
                    intent.putExtra("REDPACKET_ADLOG", redPacketAdLog);
                    startActivity(intent);
                } else if ("拜访好友有惊喜".equals(title)) {//进入小圈
                    intent.setClass(this, IMActivity.class);
                    intent.putExtra("SOURCE_INTO_CIRCLE", "PACKETDETAILS_INTO_CIRCLE");//表明是红包界面进入小圈
                    // JUMP_SOURCE is a boolean here, unlike the int 1 sent to
                    // MemberSelectActivity.
                    intent.putExtra("JUMP_SOURCE", true);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.iv_advertise_image:
                // advOutLink is only filled by an image or video advert reply, so tapping the
                // bundled default image does nothing.
                if (!TextUtils.isEmpty(advOutLink)) {
                    Intent advIntent = new Intent(this, ADVWebViewActivity.class);
                    advIntent.putExtra("ADVWEB_TITLE",advTitle);//标题
                    advIntent.putExtra("ADV_WEB_URL", advOutLink);//广告的外链
                    // Location 3 matches the location sent in the advert request in requestData.
                    advIntent.putExtra("ADV_LOCATION", "3");//广告位置
                    advIntent.putExtra("ADV_ID", advId);//广告id
                    advIntent.putExtra("IS_SPLASH_ADV", false);//是否是从开屏广告进入
                    startActivity(advIntent);
                }
                break;
            case R.id.play_btn://播放按钮
                playButton.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setAutoHideController(true);
                // advLink is the link stored from the advert reply; playback starts at position 0.
                Uri uri = Uri.parse(advLink);
                videoPlayer.loadAndPlay(uri, 0);
                break;
            case R.id.iv_fc_result://获得钱包
                //获得钱包后，点击隐藏
                LKPrefUtils.putBoolean("PACKET_DETAIL_MONEY", true);
                gainMoneyGuideLayout.setVisibility(View.GONE);
                // The share guide follows the money guide only when sharing was not seen at screen
                // start, the share button is showing and the relay title is set.
                if (!sharedBefore && shareLayout.getVisibility() == View.VISIBLE && "红包接力大作战".equals(title)) {//没有分享过提示分享
                    sharePacketGuideLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 查看红包详情的接口
     */
    private void requestPacketDetails(String packetId) {
        // Missing preferences fall back to empty strings. With id abc, user u1 and token t, the
        // URL is the details base followed by abc/u1?token=t.
        String userId = LKPrefUtils.getString("USER_ID", "");
        String userToken = LKPrefUtils.getString("USER_TOKEN", "");
        String url = ServerUrls.redpaketDetailUrl + packetId + "/" + userId + "?token=" + userToken;
        LKLogUtils.e("红包详情的url:" + url);
        // The reply reaches getData as a PacketDetailsObj.
        LKGetRequest.getData(mHandler, url, PacketDetailsObj.class, true);
    }

    /**
     * 显示获得钱包状态,
     *
     * @param gainMoney  是否成功获得红包
     * @param canDligate //是否可以转给其他客户
     */
    private void showGainResult(boolean gainMoney, boolean canDligate, double redpaketMoney) {
        // Both the fresh and the already-received cases show the notice and the amount; gainMoney
        // only changes the background and the wording.
        gainNotifyText.setVisibility(View.VISIBLE);
        gainResultText.setVisibility(View.VISIBLE);
        gainNotifyText.setTextColor(getResources().getColor(R.color.color_4E4E4E));
        gainResultText.setTextColor(getResources().getColor(R.color.color_454545));
        if (gainMoney) {//获得红包
            gainResultLayout.setBackgroundResource(R.mipmap.icon_gain_packet_bg);
            gainNotifyText.setText("恭喜获得");
            gainResultText.setText(MoneyUtils.formatMoney(redpaketMoney) + "元");
            notifyUserText.setText("已存入账户，可直接使用");
        } else {//已经获得了
            gainResultLayout.setBackgroundResource(R.mipmap.icon_gained_packet_bg);
            gainNotifyText.setText("已抢到");
            gainResultText.setText(MoneyUtils.formatMoney(redpaketMoney) + "元");
            notifyUserText.setText("不能太贪心呦，已经存入账号了");
        }
        // canDligate picks the share icon and the title pair; onViewClicked later reads this title
        // to choose between sharing the packet and opening the chat screen, so these strings must
        // stay equal to the ones it compares.
        if (canDligate) {//是否可以随意转给其他客户
            shareIcon.setImageResource(R.mipmap.icon_packetdetailsshare);
            notifyTitleView.setText("红包接力大作战");
            notifyDescView.setText("好友成功抢到，再送一份收益");
        } else {
            shareIcon.setImageResource(R.mipmap.icon_packetdet_low);
            notifyTitleView.setText("拜访好友有惊喜");
            notifyDescView.setText("好友那里会有漏网红包呦！");
        }
    }

    /**
     * 依据code展示
     */
    private void showPacketResult() {
        // packetDetails must already be set, as it is on the only call path, which starts from a
        // details reply with data.
        PacketDetailsObj.PacketDetailsInfo.GainRedPacket getRedPaket = packetDetails.getRedPaket;
        if (hasPacketData) {//有红包返回
            // Worked cases: money above 0 with remainingShareCount 2 and state 0 plays the sound
            // and shows a fresh, shareable result; remainingShareCount 0 with state 1 shows an
            // already-received, non-shareable one.
            if (getRedPaket != null && getRedPaket.redpaketMoney > 0) {//已经获得红包
                if (packetDetails.remainingShareCount > 0) {//还可以继续分享
                    // redPacketInfo is null when the screen only asked for details, so merely
                    // viewing a packet never plays the sound.
                    if (redPacketInfo != null && redPacketInfo.state == 0) {//第一次拆封
                        // Full left and right volume, priority 0, no loop, normal rate.
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                        showGainResult(true, true, getRedPaket.redpaketMoney);
                    } else {
                        showGainResult(false, true, getRedPaket.redpaketMoney);
                    }
                } else {//以获得红包，且不可以继续转给其他顾客
                    if (redPacketInfo != null && redPacketInfo.state == 0) {//第一次拆封
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                        showGainResult(true, false, getRedPaket.redpaketMoney);
                    } else if (redPacketInfo == null || redPacketInfo.state == 1) {
                        showGainResult(false, false, getRedPaket.redpaketMoney);
                    }
                }
            } else {//没有拆到红包
                // Money of 0, or no getRedPaket at all, counts as not received.
                showNoGainState();
            }
        } else {//没有红包返回
            showNoGainState();
        }
    }




    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        // A failure carries no reply class, so a failure before any packet reply is taken as the
        // grab, share or details request failing and shows the failure page. Otherwise the advert
        // request failed and only falls back to the default image.
        if (redPacketResponse == null && packetDetails == null) {
            successPacketLayout.setVisibility(View.GONE);
            failurePacketLayout.setVisibility(View.VISIBLE);
            LKToastUtil.showToastShort(PacketDetailsActivity.this, getResources().getString(R.string.string_network_erro));
        } else {
            showAdvertiseImage();
        }
    }

    @Override
    protected void getData(Message msg) {
        // Stays false only in the branches where another request still follows, so the loader
        // closes once the flow reaches its end.
        boolean isGetData = false;
        // Grab and share requests both reply with this class, so both are handled alike.
        if (msg.obj instanceof RequestRPObj) {//第一次打开红包的请求结束
            redPacketResponse = (RequestRPObj) msg.obj;
            LKLogUtils.e("打开红包的code:" + redPacketResponse.code);
            LKLogUtils.e("打开红包的data:" + redPacketResponse.data);
            // hasPacketData records whether the reply carried data, before the code decides what
            // follows.
            redPacketInfo = redPacketResponse.data;
            if (redPacketInfo == null) {
                hasPacketData = false;
            } else {
                hasPacketData = true;
            }
            // The details request is sent for the id in this reply; its own reply closes the
            // loader.
            if (200 == redPacketResponse.code) {//成功根据红包id获得红包
                requestPacketDetails(redPacketInfo.redpaketId);
            }else if (10003 == redPacketResponse.code) {
                successPacketLayout.setVisibility(View.GONE);
                failurePacketLayout.setVisibility(View.VISIBLE);
                isGetData = true;
                LKToastUtil.showToastShort(PacketDetailsActivity.this, "找不到用户");
            } else if (10012 == redPacketResponse.code) {//已经领取该红包
                if (redPacketInfo != null) {
                    showGainResult(false, false, redPacketInfo.redpaketMoney);
                } else {
                    showNoGainState();//没有拆到红包
                }
                successPacketLayout.setVisibility(View.VISIBLE);
                failurePacketLayout.setVisibility(View.GONE);
                isGetData = true;
            } else if (505 == redPacketResponse.code) {
                LKToastUtil.showToastShort(PacketDetailsActivity.this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
                isGetData = true;
            } else {
                requestPacketDetails(null);
            }
        } else if (msg.obj instanceof PacketDetailsObj) {//请求红包详情结束
            PacketDetailsObj packetDetailsObj = (PacketDetailsObj) msg.obj;
            LKLogUtils.e("红包详情的code:" + packetDetailsObj.code);
            LKLogUtils.e("红包详情的data:" + packetDetailsObj.data);
            if (200 == packetDetailsObj.code) {//根据id获得的红包详情成功
                if (packetDetailsObj.data != null) {
                    packetDetails = packetDetailsObj.data;
                    hasPacketData = true;
                    // packetDetails and hasPacketData must both be set before showPacketResult,
                    // which reads them.
                    showPacketResult();
                } else {
                    showNoGainState();
                }
                // Every branch of this reply except 505 swaps the failure container for the
                // success one.
                successPacketLayout.setVisibility(View.VISIBLE);
                failurePacketLayout.setVisibility(View.GONE);
                //没有点击过获得钱包的引导就显示引导，切换到主线程
                if (!moneyGainedBefore) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            gainMoneyGuideLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    gainMoneyGuideLayout.setVisibility(View.GONE);
                }
                isGetData = true;
            } else if (505 == packetDetailsObj.code) {
                LKToastUtil.showToastShort(PacketDetailsActivity.this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
                isGetData = true;
            } else if (10012 == packetDetailsObj.code) {//已经领取该红包
                // Only the data and getRedPaket checks can fail here, because packetDetailsObj was
                // cast from a successful instanceof match.
                if (packetDetailsObj != null && packetDetailsObj.data != null && packetDetailsObj.data.getRedPaket != null) {
                    showGainResult(false, false, packetDetailsObj.data.getRedPaket.redpaketMoney);
                } else {
                    showNoGainState();
                }
                successPacketLayout.setVisibility(View.VISIBLE);
                failurePacketLayout.setVisibility(View.GONE);
                isGetData = true;
            } else {//其他情况的报错也显示没有获得的状态
                showNoGainState();
                successPacketLayout.setVisibility(View.VISIBLE);
                failurePacketLayout.setVisibility(View.GONE);
                isGetData = true;
            }
        } else if (msg.obj instanceof AdvertiseObj) {
            AdvertiseObj advertiseObj = (AdvertiseObj) msg.obj;
            LKLogUtils.e("红包详情广告的code:" + advertiseObj.code);
            LKLogUtils.e("红包详情广告的data:" + advertiseObj.data);
            if (200 == advertiseObj.code) {//获取广告成功
                if (advertiseObj.data != null) {
                    AdvertiseObj.AdvertiseDatasObj datas = advertiseObj.data;
                    advType = datas.advType;
                    // Only types 1 and 2 store the link, title and id; any other type, null data
                    // or a non-200 code falls back to the bundled image.
                    if ("1".equals(advType) || "2".equals(advType)) {
                        advType = datas.advType;
                        advLink = datas.advLink;
                        advOutLink = datas.advOutLink;
                        advTitle = datas.advTitle;
                        advId = datas.advId;
                        showAdvertiseVideo();
                    } else {
                        showAdvertiseImage();
                    }
                } else {
                    showAdvertiseImage();
                }
                isGetData = true;
            } else {
                showAdvertiseImage();
                isGetData = true;
            }
        } else {
            // Any other reply class closes the loader without further handling.
            isGetData = true;
        }
        if (isGetData) {
            closeLoader();
        }
    }

    /**
     * Sets both containers to a square of the screen width, e.g. 1080 by 1080 on a screen 1080
     * pixels wide; the casts need both parents to be LinearLayouts.
     */
    private void adjustImageSize() {
        imageWidth = LKCommonUtils.getScreenWidth(this);
        imageHeight = imageWidth;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;
        imageContainer.setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) advertiseVideoLayout.getLayoutParams();
        lp1.width = imageWidth;
        lp1.height = imageHeight;
        advertiseVideoLayout.setLayoutParams(lp1);
    }

    /**
     * 初始化声音池
     */
    private void initSoundPool() {
        // At most 5 streams play at once, on the system stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        boolean isUpdateVoice = LKPrefUtils.getBoolean("ISUPDATE_OPEN_VOICE", false);
        // When the preference flag is set, the file named in preferences under the app data
        // directory is loaded; otherwise the bundled raw sound is used.
        if (isUpdateVoice) {
            String voiceFileName = LKPrefUtils.getString("DYNAMIC_RESOURCE_OPEN_VOICE", "");
            String filePath = AppConfig.APP_DATA_DIR + voiceFileName;
            if (!TextUtils.isEmpty(filePath)) {
                soundId = soundPool.load(filePath, 1);
            } else {
                soundId = soundPool.load(this, R.raw.packet_open_voice, 1);
            }
        } else {
            soundId = soundPool.load(this, R.raw.packet_open_voice, 1);
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        //1001打开红包
        if (1001 == jumpSource) {//是自己打开红包的入口
            String userId = LKPrefUtils.getString("USER_ID", "");
            String userToken = LKPrefUtils.getString("USER_TOKEN", "");
            // Built like the details URL: base, packet id, a slash, user id, then the token query.
            String url = ServerUrls.redpaketGrabUrl + redPacketId + "/" + userId + "?token=" + userToken;
            LKLogUtils.e("打开红包的url:" + url);
            LKGetRequest.getData(mHandler, url, RequestRPObj.class, true);
        } else {
            // Self-sent packets skip the share request and only fetch details; other packets are
            // posted as a share from fromUserId to the current user.
            if (fromSelf) {
                requestPacketDetails(redPacketId);
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", LKPrefUtils.getString("USER_TOKEN", ""));
                params.put("redpaketId", redPacketId);
                params.put("fromUserId", fromUserId);
                params.put("toUserId", LKPrefUtils.getString("USER_ID", ""));
                LKLogUtils.e("分享红包的url:" + ServerUrls.redpaketShareUrl);
                // This request also replies with RequestRPObj, so getData handles it like a grab
                // reply.
                LKPostRequest.getData(mHandler, ServerUrls.redpaketShareUrl, params, RequestRPObj.class, true);
            }
        }
        //查找广告
        String userId = LKPrefUtils.getString("USER_ID", "");
        // The advert request goes out on every entry path, next to the packet request, so its
        // reply may arrive before or after the packet reply.
        String userToken = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", userToken);
        params.put("userId", userId);
        params.put("redpaketId", redPacketId);
        params.put("location", "3");
        LKLogUtils.e("红包详情广告的url:" + ServerUrls.adFindAdvByLocationUrl);
        LKPostRequest.getData(mHandler, ServerUrls.adFindAdvByLocationUrl, params, AdvertiseObj.class, false);
    }

    /**
     * 错误或者没有获得红包,或者没有红包数据返回的
     */
    private void showNoGainState() {
        // Hides the notice, amount and user note, and sets the visit-friends title so the share
        // button leads to the chat screen.
        gainResultLayout.setBackgroundResource(R.mipmap.icon_nonogain);
        gainNotifyText.setVisibility(View.GONE);
        gainResultText.setVisibility(View.GONE);
        notifyUserText.setVisibility(View.GONE);
        shareIcon.setImageResource(R.mipmap.icon_packetdet_low);
        notifyTitleView.setText("拜访好友有惊喜");
        notifyDescView.setText("好友那里会有漏网红包呦！");
    }

    /**
     * 显示默认广告图
     */
    private void showAdvertiseImage() {
        // Used when the advert reply fails, has no data or has an unknown type, and when
        // requestFail treats a failure as the advert's.
        advertiseImage.setImageResource(R.mipmap.icon_packetdetailsadvece);
        imageContainer.setVisibility(View.VISIBLE);
        advertiseVideoLayout.setVisibility(View.GONE);
    }

    /**
     * 按广告类型显示广告图片或视频
     */
    private void showAdvertiseVideo() {
        // Type 1 loads the remote image stretched with FIT_XY into the square container.
        if ("1".equals(advType)) {//图片
            imageContainer.setVisibility(View.VISIBLE);
            advertiseVideoLayout.setVisibility(View.GONE);
            ImageOptions build = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            LK.image().bind(advertiseImage, advLink, build);
        } else if ("2".equals(advType)) {//视频
            imageContainer.setVisibility(View.GONE);
            videoPlayer.setVideoPlayCallback(videoPlayCallback);
            advertiseVideoLayout.setVisibility(View.VISIBLE);
            LKNetUtil util = new LKNetUtil();
            int networkType = util.getNetworkType(this);
            // Auto-play needs the WIFI_AUTO_PLAYER preference (default true), network type 1 and
            // both guides hidden. The guides' visibility is read when the advert reply arrives, so
            // the order of replies affects it. Otherwise the play button waits for a tap.
            boolean wifiAuto = LKPrefUtils.getBoolean("WIFI_AUTO_PLAYER", true);
            if (wifiAuto&&networkType == 1&&gainMoneyGuideLayout.getVisibility() == View.GONE&&sharePacketGuideLayout.getVisibility()==View.GONE) {
                playButton.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.setAutoHideController(true);
                Uri uri = Uri.parse(advLink);
                videoPlayer.loadAndPlay(uri, 0);
            }
        }
    }

    /**
     * Player callbacks: closing returns to the play button in portrait, and the page-type switch
     * toggles between portrait at the saved square size and landscape filling the parent.
     */
    private SuperVideoPlayer.VideoPlayCallback videoPlayCallback = new SuperVideoPlayer.VideoPlayCallback() {
        @Override
        public void onCloseVideo() {
            videoPlayer.closeVideo();
            playButton.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            restorePortrait();
        }

        @Override
        public void onSwitchPageType() {
            // Any requested orientation other than landscape, including an unspecified one, is
            // switched to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.PageType.SHRINK);//切换为竖屏模式 图标
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) advertiseVideoLayout.getLayoutParams();
                // imageWidth and imageHeight restore the square set by adjustImageSize.
                lp.width = imageWidth;
                lp.height = imageHeight;
                advertiseVideoLayout.setLayoutParams(lp);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.PageType.EXPAND);//切换为横屏模式 图标
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) advertiseVideoLayout.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                advertiseVideoLayout.setLayoutParams(lp);
            }
        }

        @Override
        public void onPlayFinish() {

        }

        @Override
        public void onPausePlay() {
            videoPlayer.pausePlay(true);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the player and showing the play button lets the user restart playback with a tap
        // after returning.
        videoPlayCallback.onPausePlay();
        playButton.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playButton.setVisibility(View.VISIBLE);
    }

    private void restorePortrait() {
        // Only acts when landscape was requested, so closing a video in portrait changes nothing.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);//切换为竖屏模式 图标
        }
    }
}
