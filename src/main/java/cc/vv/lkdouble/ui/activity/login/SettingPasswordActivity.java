/*
 * Finishes sign-up. It takes the mobile number and verification code passed in by the previous
 * screen and sends them, with the two typed passwords, to AccountManager.register, whose outcome
 * comes back through the CodeCallback methods. On success the user profile is written to
 * preferences and to the PersonDao table, a reward request is posted to mHandler and answered in
 * getData, and message 10027 on the same handler triggers profile loading and push setup in
 * dataUpdating. A code 200 reward reply is saved, and then the interest screen opens. showLoading
 * switches the complete button between a spinner and its "完成" label, and every failure path
 * switches it back.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.bean.DoubleObj;
import cc.vv.lkdouble.bean.RewardInfo;
import cc.vv.lkdouble.bean.UserInfo;
import cc.vv.lkdouble.bean.UserObj;
import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.user.profile.ProfileLoader;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.List;

import tech.galvirix.lk_mobile_sdk.account.callback.CodeCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lk_mobile_sdk.persondata.UserInfo2;
import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

/**
 * 设置密码页
 */

@LKContentView(R.layout.activity_setting_password)
public class SettingPasswordActivity extends WhiteSBBaseActivity implements CodeCallback {

    @LKViewInject(R.id.et_set_password)
    private EditText setPasswordEdit;

    @LKViewInject(R.id.et_confirm_password)
    private EditText confirmPasswordEdit;
    @LKViewInject(R.id.tv_complete)
    private TextView completeView;
    //加载动画
    @LKViewInject(R.id.lkv_loading)
    private LKLoadingView loadingView;

    /**
     * Read from the MOBILE_DATA and CODE_DATA extras in initData and passed to register unchanged;
     * they stay null if the extras are absent.
     */
    private String mobile;
    private String authCode;

    /**
     * 完成、返回
     * @param view
     */
    @LKEvent({R.id.tv_complete,R.id.rl_setpassword_back})
    private void handleClick(View view) {
        switch (view.getId()){
            //完成
            case R.id.tv_complete:
                // Both passwords go to register exactly as typed, including empty strings, because
                // this method never compares them.
                String setPassword = setPasswordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();
                AccountManager.getInstance(this).register(mobile,authCode,setPassword,confirmPassword,ServerUrls.userRegistUrl,this);
                break;
            //返回
            case R.id.rl_setpassword_back:
                this.finish();
                break;
        }
    }

    /**
     * 节省数据用double公用对象保存
     */
    private void saveDoubleObj(DoubleObj obj){
        // Every DoubleObj field is stored as a string under a fixed preference key, so anything
        // reading these values must use the same key names.
        LKPrefUtils.putString("USER_MONEY",obj.money);
        LKPrefUtils.putString("USER_LEVEL",obj.level);
        LKPrefUtils.putString("USER_POINT_NUM",obj.pointPraise);
        LKPrefUtils.putString("USER_REWARD",obj.draw);
        LKPrefUtils.putString("USER_INVITE_PRIZE",obj.prize);
        // The ISFRISTLOGIN flag is set to true on every successful pass through here.
        LKPrefUtils.putBoolean("ISFRISTLOGIN",true);
        LKPrefUtils.putString("USER_INVITE_CODE", obj.invitedCode);
        LKPrefUtils.putString("USER_WITHDRAW_PASSWORD", obj.bePayPwd);
        List<DoubleObj.LkGroupsUsers> userses = obj.groups;
        // A null or empty groups list skips the nickname loop and leaves GroupUserDao untouched.
        if (userses!=null && userses.size()>0){
            for (int i=0;i<userses.size();i++){
                DoubleObj.LkGroupsUsers lkGroupsUsers = userses.get(i);
                GroupUserDao.getInstance().saveGroupUserNick(this,lkGroupsUsers.groupsId,lkGroupsUsers.groupsName);
            }
        }
        // InterestAtivity is started before exit(4) runs, so the next screen is already launched
        // when the application-level exit is called.
        startActivity(new Intent(this, InterestAtivity.class));
        RedPacketApplication.getInstance().exit(4);
    }

    /**
     * 保存数据
     */
    private void saveUserData(UserObj.UserData userData){
        UserInfo userInfo = userData.userInfo;
        LKPrefUtils.putString("USER_ID",userInfo.uid);
        LKPrefUtils.putString("USER_NAME",userInfo.name);
        LKPrefUtils.putString("USER_NICK",userInfo.nickname);
        LKPrefUtils.putString("USER_PROFESSION", userInfo.profession);
        LKPrefUtils.putString("USER_SEX",userInfo.sex);
        LKPrefUtils.putString("USER_AREA",userInfo.address);
        LKPrefUtils.putString("USER_EMAIL",userInfo.email);
        LKPrefUtils.putString("USER_INTEREST", userInfo.interest);
        LKPrefUtils.putString("USER_MOBILE",userInfo.phone);
        LKPrefUtils.putString("USER_BIG_HEAD",userInfo.largeImgPath);
        LKPrefUtils.putString("USER_THUMB_AVATAR",userInfo.imgPath);
        LKPrefUtils.putString("USER_PROGRESS",userData.performance);
        LKPrefUtils.putString("USER_TOKEN",userData.token);

        // Mirrors the profile into a UserInfo2 record, which carries birthday but not the image
        // paths, email or uid kept in preferences.
        PersonDao personDao = new PersonDao(this);
        UserInfo2 user = new UserInfo2();
        user.phoneNumber = userInfo.phone;
        user.nickname = userInfo.nickname;
        user.name = userInfo.name;
        user.sex = userInfo.sex;
        user.profession = userInfo.profession;
        user.birthday = userInfo.birthday;
        user.interest = userInfo.interest;
        user.address = userInfo.address;
        // clearTables(2) runs before insertPerson, so whatever it removes is gone before this
        // user's record is written.
        personDao.clearTables(2);
        personDao.insertPerson(user,userData.performance);

        // The reward request and the 10027 message are both sent at once, so profile loading in
        // dataUpdating does not wait for the reward reply that getData handles.
        fetchUserReward(userInfo.uid,userData.token);
        mHandler.sendEmptyMessage(10027);
    }

    /**
     * 获取奖励信息
     * @param uid   user标识
     * @param token 登录用户的唯一标识
     */
    private void fetchUserReward(String uid, String token){
        // Only uid and token are sent, taken from the registration response; the token is the one
        // just stored as USER_TOKEN.
        HashMap<String,Object> params=new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        LKPostRequest.getData(mHandler, ServerUrls.doubleGetUserAccountUrl, params, RewardInfo.class,false);
    }

    @Override
    public void getCodeData(String data) {}

    @Override
    public void getRegisterData(String result) {
        UserObj userObj = LKJsonUtil.parseJsonToBean(result, UserObj.class);
        // Only code 200 continues to saving; 502 shows the server-state string, and every other
        // code shows the server's own message.
        if (200==userObj.code){
            saveUserData(userObj.data);
        }else if (502==userObj.code){
            showLoading(false);
            // Both failure branches hide the spinner and call exit(2) before showing the toast.
            RedPacketApplication.getInstance().exit(2);
            LKToastUtil.showToastShort(this, getString(R.string.server_state_service));
        }else {
            showLoading(false);
            RedPacketApplication.getInstance().exit(2);
            LKToastUtil.showToastShort(this,userObj.message);
        }
    }

    /**
     * 显示加载的动画
     * @param isShow
     */
    private void showLoading(boolean isShow){
        // Disabling clicks while loading keeps repeated taps from sending a second register call;
        // hiding the spinner makes the button clickable again.
        completeView.setClickable(!isShow);
        if (isShow){
            loadingView.setVisibility(View.VISIBLE);
            completeView.setText("");
        }else{
            loadingView.setVisibility(View.GONE);
            completeView.setText("完成");
        }
    }

    @Override
    public void getFail(String state) {
        showLoading(false);
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_network_erro));
    }

    @Override
    public void closeInput() {
        // As a CodeCallback method, closeInput shows the spinner and hides the keyboard that was
        // open on the confirm field.
        showLoading(true);
        closeSoftWareMethod(confirmPasswordEdit);

    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        mobile = getIntent().getStringExtra("MOBILE_DATA");
        authCode = getIntent().getStringExtra("CODE_DATA");
    }

    /**
     * 网络返回数据
     */
    @Override
    protected void getData(Message msg) {
        // The spinner is turned off for every message that reaches here, including ones whose
        // object is not a RewardInfo.
        showLoading(false);
        // Message objects that are not RewardInfo are ignored; a 505 code shows the token-error
        // string and calls the no-argument exit.
        if (msg.obj instanceof RewardInfo) {
            RewardInfo rewardInfo = (RewardInfo) msg.obj;
            if (rewardInfo.code == 200) {
                saveDoubleObj(rewardInfo.data);
            } else if (rewardInfo.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                RedPacketApplication.getInstance().exit();
            } else {
                LKToastUtil.showToastShort(this, rewardInfo.message);
            }
        }
    }

    @Override
    protected void requestFail(Message msg) {
        showLoading(false);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        switch (msg.what){
            case 10027:
                // Falls back to an empty id if USER_ID is missing, though saveUserData always
                // stores it before 10027 is sent.
                String user_id = LKPrefUtils.getString("USER_ID", "");
                ProfileLoader.getInstance().loadProfile(this, user_id, mHandler);
                // pushEnabled defaults to true, so push is resumed unless false has been stored
                // explicitly.
                if(LKPrefUtils.getBoolean(PrefKeys.pushEnabled,true)){
                    JPushInterface.resumePush(getApplicationContext());
                }else {
                    JPushInterface.stopPush(getApplicationContext());
                }
                break;
        }
    }

    /**
     * 点击Activity区域时收起键盘
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, the touch is consumed to hide the keyboard and super.onTouchEvent
        // is skipped; it runs only when nothing is focused.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 关闭键盘事件
     */
    public void closeSoftWareMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
