/*
 * Signs a user in and sets up the app session, then opens the main red-packet screen. A login tap
 * passes the trimmed account and password to AccountManager, with this activity as the callback. A
 * 200 reply that carries data is stored in preferences and in the PersonDao tables. That step also
 * posts a second request for account data and queues message 10027, which loads the profile and
 * sets the push state. The account reply is saved to preferences and the group DAO, and then
 * RedPacketActivity starts and this screen finishes. showLoading turns the busy state on and off
 * along the way.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.DoubleObj;
import cc.vv.lkdouble.bean.RewardInfo;
import cc.vv.lkdouble.bean.UserInfo;
import cc.vv.lkdouble.bean.UserObj;
import cc.vv.lkdouble.dao.GroupUserDao;
import cc.vv.lkdouble.global.PrefKeys;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.user.profile.ProfileLoader;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.utils.StatusBarUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.List;

import tech.galvirix.lk_mobile_sdk.account.callback.LoginCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lk_mobile_sdk.persondata.UserInfo2;
import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

@LKContentView(R.layout.activity_login)
public class LoginActivity extends WhiteSBBaseActivity implements LoginCallback {
    @LKViewInject(R.id.et_login_account)
    private EditText accountInput;

    @LKViewInject(R.id.et_login_password)
    private EditText passwordInput;

    @LKViewInject(R.id.tv_login)
    private TextView loginButton;

    @LKViewInject(R.id.lkv_loading)
    private LKLoadingView loadingView;

    private final int loginType = 1;
//    权限
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @LKEvent({R.id.tv_login, R.id.tv_forget_password, R.id.tv_creat_account})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                String uName = accountInput.getText().toString().trim();
                String pass = passwordInput.getText().toString().trim();
                // The reply comes back through this activity's LoginCallback methods: getLoginData
                // when a response arrives and getFail when the request fails.
                AccountManager.getInstance(this).login(uName, pass, ServerUrls.userLoginUrl, this);
                break;

            case R.id.tv_forget_password:
                Intent forgetPass = new Intent(this, InputMobileActivity.class);
                forgetPass.putExtra("IS_FORGET_PASSWORD", true);
                startActivity(forgetPass);
                break;

            case R.id.tv_creat_account:
                Intent newAccount = new Intent(this, InputMobileActivity.class);
                newAccount.putExtra("IS_FORGET_PASSWORD", false);
                startActivity(newAccount);
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();

//        沉浸式状态栏
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_030303));

//        启动应用，动态获取权限
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Requests both storage permissions with request code 1 when write access is not yet
            // granted; only the write permission is checked.
            ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
        }

    }

    @Override
    public void closeInput() {
        // Turns on the busy state and hides the keyboard using the password field's window token.
        showLoading(true);
        closeSoftWareMethod(passwordInput);
    }

    /**
     * 登陆的返回回调
     */
    @Override
    public void getLoginData(String data) {
        // Parses the raw JSON reply into UserObj; bean.code picks the branch below, and only a 200
        // with non-null data moves the login forward.
        UserObj bean = LKJsonUtil.parseJsonToBean(data, UserObj.class);
        LKLogUtils.e("获取用户信息成功=======" + bean.toString());
        // Every failure code turns loading off and shows a message. A code outside 200, 202, 400,
        // 500 and 502 does the same and shows the server's message.
        if (bean.code == 200) {
            UserObj.UserData userdata = bean.data;
            if (userdata != null) {
                // Loading stays on here; getData or requestFail clears it after the account
                // request that saveUserData starts.
                saveUserData(userdata);
            } else {
                showLoading(false);
                LKToastUtil.showToastLong(this, bean.message);
            }
        } else if (bean.code == 202) {
            showLoading(false);
            LKToastUtil.showToastShort(this, bean.message);
        } else if (bean.code == 400) {
            showLoading(false);
            LKToastUtil.showToastShort(this, bean.message);
        } else if (bean.code == 500) {
            showLoading(false);
            LKToastUtil.showToastShort(this, bean.message);
        } else if (bean.code == 502) {
            showLoading(false);
            // Only 502 replaces the server message with a local service-state string.
            LKToastUtil.showToastShort(this, getString(R.string.server_state_service));
        } else {
            showLoading(false);
            LKToastUtil.showToastShort(this, bean.message);
        }
    }

    @Override
    public void getFail(String result) {
        // The login call failed at network level, so the busy state is cleared and the button can
        // be pressed again.
        showLoading(false);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    /**
     * 保存用户信息并获取账户数据
     */
    private void saveUserData(UserObj.UserData userData) {
        // Each profile field goes into preferences under a fixed key. dataUpdating later reads
        // USER_ID back to load the profile, so these writes must happen before message 10027 is
        // sent.
        UserInfo userInfo = userData.userInfo;
        LKPrefUtils.putString("USER_ID", userInfo.uid);
        LKPrefUtils.putString("USER_NAME", userInfo.name);
        LKPrefUtils.putString("USER_NICK", userInfo.nickname);
        LKPrefUtils.putString("USER_PROFESSION", userInfo.profession);
        LKPrefUtils.putString("USER_SEX", userInfo.sex);
        LKPrefUtils.putString("USER_AREA", userInfo.address);
        LKPrefUtils.putString("USER_EMAIL", userInfo.email);
        LKPrefUtils.putString("USER_INTEREST", userInfo.interest);
        LKPrefUtils.putString("USER_MOBILE", userInfo.phone);
        LKPrefUtils.putString("USER_BIG_HEAD", userInfo.largeImgPath);
        LKPrefUtils.putString("USER_BIRTH", userInfo.birthday);
        LKPrefUtils.putString("USER_THUMB_AVATAR", userInfo.imgPath);
        LKPrefUtils.putString("USER_PROGRESS", userData.performance);
        LKPrefUtils.putString("USER_TOKEN", userData.token);
        // The creation date is the one value stored as a long rather than a string.
        LKPrefUtils.putLong("USER_CREATEDATE", userInfo.createDate);

        PersonDao dao = new PersonDao(this);
        UserInfo2 person = new UserInfo2();
        person.phoneNumber = userInfo.phone;
        person.nickname = userInfo.nickname;
        person.name = userInfo.name;
        person.sex = userInfo.sex;
        person.profession = userInfo.profession;
        person.birthday = userInfo.birthday;
        person.interest = userInfo.interest;
        person.address = userInfo.address;
        // Compares the logged-in phone with the phone the DAO holds. If no number is stored, or a
        // different one, the tables are cleared with clearTables(2) and a fresh record is
        // inserted. If the number is the same, the record is updated only when countOldRecords is
        // above zero. E.g. stored A and login with B clears and inserts; stored A, login with A
        // and 0 old records changes nothing.
        String phone = dao.getNewPhoneNumber();
        int recordCount = dao.countOldRecords();
        if (TextUtils.isEmpty(phone) || !phone.equals(userInfo.phone)) {
            dao.clearTables(2);
            dao.insertPerson(person, userData.performance);
        } else if (recordCount > 0) {
            //更新数据
            dao.updateOldPerson(person, userData.performance);
        }

        // Starts the account request; getData handles its RewardInfo reply and requestFail handles
        // its failure.
        fetchUserInfo(userInfo.uid,userData.token);

        // Queued on the handler instead of run inline, so profile loading and push setup in
        // dataUpdating happen after this method returns and after the preferences above are
        // written.
        mHandler.sendEmptyMessage(10027);
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo(String uid, String token) {
        LKLogUtils.e("开始获取用户信息=======");
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        LKPostRequest.getData(mHandler, ServerUrls.doubleGetUserAccountUrl, map, RewardInfo.class,false);
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        switch (msg.what) {
            case 10027:

                String userID = LKPrefUtils.getString("USER_ID", "");
                ProfileLoader.getInstance().loadProfile(LoginActivity.this, userID, mHandler);

                // The push preference defaults to true when it was never set, so push is resumed
                // unless the user turned it off.
                boolean pushEnabled = LKPrefUtils.getBoolean(PrefKeys.pushEnabled, true);
                if (pushEnabled) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
                break;

        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);

        LKLogUtils.e("登录请求Double成功=======");
        // Clears the busy state first for every reply, whatever its type or code.
        showLoading(false);
        // Only a RewardInfo reply is handled. A 200 with data saves and navigates. A 200 without
        // data leaves the user on this screen with loading cleared. 505 shows a fixed
        // no-permission toast, and any other code shows the server message.
        if (msg.obj instanceof RewardInfo) {
            RewardInfo data = (RewardInfo) msg.obj;
            int code = data.code;
            switch (code) {
                case 200:
                    DoubleObj doubleObj = data.data;
                    if (doubleObj != null) {
                        saveDoubleData(doubleObj);
                    }
                    break;
                case 505:
                    LKToastUtil.showToastLong(this, "没有权限");
                    break;
                default:
                    LKToastUtil.showToastShort(this, data.message);
                    break;
            }
        }
    }

    /**
     * 请求Double服务器成功后，保存Double信息到本地缓存并启动应用
     */
    private void saveDoubleData(DoubleObj double_data) {
        // Account fields go into preferences. ISFRISTLOGIN set to true is the flag SScreenActivity
        // checks to skip this screen on later launches. The two withdraw-account keys are reset to
        // empty strings.
        LKPrefUtils.putString("USER_MONEY", double_data.money);
        LKPrefUtils.putString("USER_LEVEL", double_data.level);
        LKPrefUtils.putString("USER_POINT_NUM", double_data.pointPraise);
        LKPrefUtils.putString("USER_REWARD", double_data.draw);
        LKPrefUtils.putString("USER_INVITE_PRIZE", double_data.prize);
        LKPrefUtils.putString("USER_INVITE_CODE", double_data.invitedCode);
        LKPrefUtils.putString("USER_WITHDRAW_PASSWORD", double_data.bePayPwd);
        LKPrefUtils.putBoolean("ISFRISTLOGIN", true);
        LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT", "");
        LKPrefUtils.putString("ZFB_WITHDRAW_ACCOUNT_ID", "");

        // Stores each group id with its group name through GroupUserDao; a null or empty list
        // stores nothing.
        List<DoubleObj.LkGroupsUsers> groupUsers = double_data.groups;
        if (groupUsers != null) {
            if (groupUsers.size() > 0) {
                for (int i = 0; i < groupUsers.size(); i++) {
                    DoubleObj.LkGroupsUsers lkGroupsUsers = groupUsers.get(i);
                    String group_ID = lkGroupsUsers.groupsId;
                    String group_name = lkGroupsUsers.groupsName;
                    GroupUserDao.getInstance().saveGroupUserNick(LoginActivity.this, group_ID, group_name);
                }
            }
        }
        // Navigation comes only after all the preference and group writes above, and finish
        // removes this screen from the back stack.
        Intent stratRed = new Intent(this, RedPacketActivity.class);
        startActivity(stratRed);
        finish();
    }

    @Override
    protected void requestFail(Message msg) {
        // The account request failed: shows the network error and clears the busy state that was
        // set before login.
        super.requestFail(msg);
        LKLogUtils.e("登录获取用户信息失败=======");
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
        showLoading(false);
    }

    /**
     * 隐藏软键盘方法
     */
    public void closeSoftWareMethod(EditText mEditText) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 点击空白处隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If a view has focus, a touch that reaches the activity only hides the keyboard and
        // returns that result, so super.onTouchEvent is not called in that case.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back calls the application's exit with argument 2, and the key is still passed on to
            // super afterwards.
            RedPacketApplication.getInstance().exit(2);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLoading(boolean isLoading) {
        // The button cannot be clicked while loading, which blocks a second login during a
        // request. Its text is blanked so the spinner shows alone, then restored to 登录.
        loginButton.setClickable(!isLoading);
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            loginButton.setText("");
        } else {
            loadingView.setVisibility(View.GONE);
            loginButton.setText("登录");
        }
    }
}
