/*
 * Builds the settings menu. Clicks open the account, withdrawal account, about and feedback
 * screens, clear the cache, or confirm logout. Three switch rows report changes through isOpen
 * with type 0, 1 or 2, the values passed to setOption in initView. isOpen writes each change to
 * preferences and, for type 0, also starts or stops JPush. The initial switch states come from
 * those same preference keys, with true as the default.
 */
package cc.vv.lkdouble.ui.activity.sideslip.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.global.AppConfig;
import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.listener.OpenStateListener;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.sideslip.balance.AccountManagerActivity;
import cc.vv.lkdouble.ui.view.IMSetOptionView;
import cc.vv.lkdouble.utils.CacheSizeUtils;
import cc.vv.lkdouble.utils.FileCacheUtils;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * Activity for setting.
 */
@LKContentView(R.layout.activity_setting)
public class SettingActivity extends WhiteSBBaseActivity implements OpenStateListener{
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.iov_safe_account)
    private IMSetOptionView safeAccountOption;
    @LKViewInject(R.id.iov_account_draw)
    private IMSetOptionView accountDrawOption;
    @LKViewInject(R.id.iov_remind_message)
    private IMSetOptionView remindMessageOption;
    @LKViewInject(R.id.iov_player_mode)
    private IMSetOptionView playerModeOption;
    @LKViewInject(R.id.iov_player_self)
    private IMSetOptionView playerSelfOption;
    @LKViewInject(R.id.iov_clear_cache)
    private IMSetOptionView clearCacheOption;
    @LKViewInject(R.id.iov_about_us)
    private IMSetOptionView aboutUsOption;
    @LKViewInject(R.id.iov_feedback)
    private IMSetOptionView feedbackOption;
    @LKViewInject(R.id.iov_grade)
    private IMSetOptionView gradeOption;
    @LKEvent({R.id.ll_back,R.id.iov_safe_account,R.id.iov_account_draw,R.id.iov_clear_cache,R.id.iov_about_us,
            R.id.iov_feedback,R.id.iov_grade,R.id.tv_exit_app})
    private void onViewClick(View view){
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iov_safe_account:
                intent = new Intent(this,AccountSafeActivity.class);
                startActivity(intent);
                break;
            case R.id.iov_account_draw:
                intent = new Intent();
                intent.putExtra("type",1);
                intent.setClass(this,AccountManagerActivity.class);
                startActivity(intent);
                break;
            // The clear runs on a new thread. The toast and the 0KB label appear at once, without
            // waiting for the thread to finish.
            case R.id.iov_clear_cache:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileCacheUtils.clearAllCache(getApplicationContext());
                    }
                }).start();
                LKToastUtil.showToastShort(this,getResources().getString(R.string.string_cleared_cache));
                clearCacheOption.setDescribeAndValue(getResources().getString(R.string.string_clear_cache),"0KB");
                break;
            case R.id.iov_about_us:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.iov_feedback:
                startActivity(new Intent(this,FeedBackActivity.class));
                break;
            case R.id.iov_grade:
                // Rating only shows a literal toast.
                LKToastUtil.showToastShort(this,"打分");
                break;
            case R.id.tv_exit_app:
                showExitDialog();
                break;
        }
    }
    /**
     * Returns the formatted size of AppConfig.APP_CACHE_DIR, or null if measuring or formatting
     * throws.
     */
    private String getCacheSize() {
        File savePicDir = new File(AppConfig.APP_CACHE_DIR);
        String cacheSize = null;
        try {
            cacheSize = FileCacheUtils.getFormatSize(Long.valueOf(FileCacheUtils.getFolderSize(savePicDir)).longValue());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return cacheSize;
    }
    /**
     * Builds a two-button exit dialog. Tapping outside it or pressing cancel only closes it.
     */
    private void showExitDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit,null);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView)view.findViewById(R.id.tv_confirm);
        final Dialog dialog = LKDialogUtils.getDialog(this,view,0,0,true);
        dialog.setCanceledOnTouchOutside(true);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm closes the dialog, logs out through ImAccountHelper with true, and
                // finishes this screen.
                dialog.cancel();
                ImAccountHelper.getInstance().logout(true);
                finish();
            }
        });
        dialog.show();
    }
    @Override
    protected void getData(Message msg) {

    }

    @Override
    protected void dataUpdating(Message updateMessage) {

    }

    @Override
    protected void requestFail(Message requestFailMsg) {

    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText(getResources().getString(R.string.string_title_setting));
        titleView.setVisibility(View.VISIBLE);
        safeAccountOption.setIMJumpInfo(getResources().getString(R.string.string_account_safe));
        accountDrawOption.setIMJumpInfo(getResources().getString(R.string.string_draw_account));
        accountDrawOption.setLineVisible(false);
        // The int argument is the type that isOpen gets back: 0 is push messages, 1 is the voice
        // call stream, and 2 is Wi-Fi autoplay.
        remindMessageOption.setOption(getResources().getString(R.string.string_message_remind),0,this, LKPrefUtils.getBoolean(PrefKeys.pushEnabled,true));
        playerModeOption.setOption(getResources().getString(R.string.string_sound_open),1,this,LKPrefUtils.getBoolean(PrefKeys.streamVoiceCall(),true));
        playerSelfOption.setOption(getResources().getString(R.string.string_video_player_self_wifi),2,this,LKPrefUtils.getBoolean("WIFI_AUTO_PLAYER", true));
        // The initial cache label comes from CacheSizeUtils, converted to a string by appending an
        // empty string.
        clearCacheOption.setDescribeAndValue(getResources().getString(R.string.string_clear_cache), CacheSizeUtils.getTotalCacheSize(this.getApplicationContext())+"");
        clearCacheOption.setLineVisible(false);
        aboutUsOption.setIMJumpInfo(getResources().getString(R.string.string_about_us));
        feedbackOption.setIMJumpInfo(getResources().getString(R.string.string_feed_back));
        feedbackOption.setLineVisible(false);
        gradeOption.setIMJumpInfo(getResources().getString(R.string.string_score_for_us));
        gradeOption.setLineVisible(false);
    }

    @Override
    protected void initData() {

    }

    /**
     * Saves the new switch state under the same key that initView read, so the row shows the saved
     * value the next time the screen opens.
     */
    @Override
    public void isOpen(int type, boolean done) {
        switch (type){
            case 0:
                LKPrefUtils.putBoolean(PrefKeys.pushEnabled,done);
                // The push switch also starts or stops JPush right away, besides saving the
                // preference.
                if(done){
                    JPushInterface.resumePush(getApplicationContext());
                }else{
                    JPushInterface.stopPush(getApplicationContext());
                }
                break;
            case 1:
                LKPrefUtils.putBoolean(PrefKeys.streamVoiceCall(),done);
                break;
            case 2:
                LKPrefUtils.putBoolean("WIFI_AUTO_PLAYER", done);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
