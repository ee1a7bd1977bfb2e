/*
 * Runs the launch splash. A frame animation plays while an advertisement for location 1 is
 * requested. When the animation ends, a five-second countdown shows the ad before moving on, but
 * only if an ad with an image link has arrived by then. Countdown ticks are handler messages whose
 * what value runs from 10 down to 5 and is read back in dataUpdating; onPause and onResume stop
 * and restart that chain through the paused flag and the countdown field. jumpToNext opens
 * RedPacketActivity or LoginActivity depending on the ISFRISTLOGIN preference, and tapping skip or
 * the ad cancels the automatic jump.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.AdvertiseObj;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.base.RPBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.ADVWebViewActivity;
import cc.vv.lkdouble.ui.view.FrameAnimator;
import cc.vv.lkdouble.utils.StatusBarUtils;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_splash_screen)
public class SScreenActivity extends RPBaseActivity {

    @LKViewInject(R.id.iv_splashScreen)
    private ImageView splashImage;
    @LKViewInject(R.id.iv_splashAD)
    private ImageView adImage;
    @LKViewInject(R.id.rl_splashScreen)
    private RelativeLayout splashLayout;
    @LKViewInject(R.id.ll_go_over)
    private LinearLayout skipLayout;
    @LKViewInject(R.id.tv_time_advertise)
    private TextView countdownText;

    /**
     * Set from a 200 advertisement reply in getData. It stays null until then, and while it is
     * null startCountdown goes straight to jumpToNext.
     */
    private AdvertiseObj.AdvertiseDatasObj advertiseData;

    //    倒计时时间
    private int countdown = 11;
    /**
     * countdown stays 11 until a tick runs, which lets onResume tell a running countdown from
     * none. paused stops dataUpdating from showing or scheduling ticks. shouldAutoJump turns false
     * once the user taps skip or the ad; after that the chain ends and the ad image is no longer
     * loaded.
     */
    private boolean paused = false;
    private boolean shouldAutoJump = true;

    @LKEvent({R.id.iv_splashAD, R.id.tv_jump})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jump:
                shouldAutoJump = false;
                jumpToNext();
                break;

            case R.id.iv_splashAD:
                shouldAutoJump = false;
                // The ad opens the web screen only when it carries an outbound link; the splash
                // then finishes with a fade transition.
                if (advertiseData != null && !TextUtils.isEmpty(advertiseData.advOutLink)) {
                    Intent intent = new Intent(this, ADVWebViewActivity.class);
                    intent.putExtra("ADVWEB_TITLE", advertiseData.advTitle);
                    intent.putExtra("ADV_WEB_URL", advertiseData.advOutLink);
                    intent.putExtra("ADV_ID", advertiseData.advId);
                    intent.putExtra("ADV_LOCATION", "1");
                    intent.putExtra("IS_SPLASH_ADV", true);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.anim_fades_in, R.anim.anim_fades_out);
                }
                break;
        }
    }

    @Override
    protected void initData() {
        HashMap<String, Object> pageMap = new HashMap<>();
        // The request is sent before the animation starts, so the reply can arrive while it plays.
        // startCountdown checks advertiseData only once, when the animation ends, so a later reply
        // is not used for the countdown.
        pageMap.put("location", 1);
        LKLogUtils.e("闪屏=====" + ServerUrls.adFindAdvByLocationAltUrl);
        LKPostRequest.getData(mHandler, ServerUrls.adFindAdvByLocationAltUrl, pageMap, AdvertiseObj.class,false);

//        开机动画
        animStart();
    }

    @Override
    protected void initView() {
        super.initView();
//        状态栏
        StatusBarUtils.setStatusBarLightMode(this, false);
    }

    /**
     * 开机动画
     */
    public void animStart() {
        // The last argument is a runnable that runs when the animation finishes and starts the
        // countdown.
        FrameAnimator.playAnimation(R.drawable.animation_splash, splashImage, null, new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Needs an ad with a non-empty advLink; otherwise the user moves straight on.
        if (advertiseData != null && !TextUtils.isEmpty(advertiseData.advLink)) {
            countdown = 10;
            // After 500 ms the splash views are hidden and the ad shows, with the skip control
            // reading 5.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownText.setText(" 5 ");
                    splashImage.clearAnimation();
                    splashImage.setVisibility(View.GONE);
                    splashLayout.setVisibility(View.GONE);
                    skipLayout.setVisibility(View.VISIBLE);
                }
            }, 500L);

            // First tick: message 10 after one second, shown as 10 - 5 = 5.
            mHandler.sendEmptyMessageDelayed(10, 1000L);
        } else {
            jumpToNext();
        }
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        // Stores each message's what as the current tick, paused or not, so onResume can restart
        // from it.
        countdown = msg.what;
        if (!paused) {
            // The displayed seconds are what - 5, and each tick schedules what - 1 one second
            // later. Message 10 shows 5, message 9 shows 4, and so on. Message 5 shows 0 and
            // jumps, about six seconds after startCountdown.
            if (msg.what - 5 == 0 && shouldAutoJump) {
                countdownText.setText(" 0 ");
                jumpToNext();
            } else {
                if (shouldAutoJump) {
                    countdownText.setText(" " + (msg.what - 5) + " ");
                    mHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
                }
            }
        }
    }

    //    跳转到登陆界面或者进入首页
    private void jumpToNext() {
        // LoginActivity writes ISFRISTLOGIN as true after a completed sign-in, so later launches
        // skip the login screen. finish keeps the splash out of the back stack.
        if (LKPrefUtils.getBoolean("ISFRISTLOGIN", false)) {
            startActivity(new Intent(this, RedPacketActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        paused = false;
        // A countdown of 11 means no tick has run yet; 5 to 10 means the chain was running.
        // Pending tick messages 5 to 10 are removed before the current value is resent, so only
        // one chain continues. E.g. paused at tick 8 with 7 still queued: on resume, 7 is dropped
        // and 8 is resent, showing 3.
        if (countdown != 11 && countdown >= 5) {
            for (int step = 5; step <= 10; step++) {
                mHandler.removeMessages(step);
            }
            mHandler.sendEmptyMessage(countdown);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ticks that arrive while paused update countdown but do not schedule the next tick.
        paused = true;
        JPushInterface.onPause(this);
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        LKLogUtils.e("闪屏请求成功=======");
        if (msg.obj instanceof AdvertiseObj) {
            AdvertiseObj advertiseBean = (AdvertiseObj) msg.obj;
            // Any 200 reply makes the ad image view visible. The image is loaded only while
            // auto-jump is still on and advLink is non-empty. advType 1 loads as a still image
            // through LK.image; advType 3 loads as a GIF through Glide, skipping the memory cache
            // and caching the source on disk. Other types load nothing.
            if (advertiseBean.code == 200) {
                advertiseData = advertiseBean.data;
                adImage.setVisibility(View.VISIBLE);
                if (shouldAutoJump && advertiseData != null && !TextUtils.isEmpty(advertiseData.advLink)) {
                    if ("1".equals(advertiseData.advType)) {
                        LK.image().bind(adImage, advertiseData.advLink);
                    } else if ("3".equals(advertiseData.advType)) {
                        Glide.with(this).load(advertiseData.advLink).asGif().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(adImage);
                    }
                }
            }
        }
    }

    @Override
    protected void requestFail(Message msg) {
        // A failed ad request leaves advertiseData null, so startCountdown skips the countdown and
        // jumps on.
        super.requestFail(msg);
        LKLogUtils.e("闪屏请求失败=======");
    }
}
