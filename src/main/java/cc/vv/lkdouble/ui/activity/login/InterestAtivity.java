/*
 * Lets a user pick up to five interests from a server dictionary and saves the chosen ids to the
 * profile. initData fetches the interest list through mHandler. getData fills interestList,
 * preselects entries named in the stored USER_INTEREST and refreshes the grid adapter, which
 * shares that list. A launch extra chooses between two flows: in registration, submit sends the
 * ids and saveInfo stores the returned profile and opens RedPacketActivity; in edit, the save
 * button sends the change and returns the chosen names to the caller at once. choseCount starts
 * from the stored names, changes on each tap and enforces the limit.
 */
package cc.vv.lkdouble.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.InterestBean;
import cc.vv.lkdouble.bean.InterestObj;
import cc.vv.lkdouble.bean.UserInfo;
import cc.vv.lkdouble.bean.UserObj;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.InterestAdapter;
import cc.vv.lkdouble.ui.activity.RedPacketActivity;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import java.util.ArrayList;
import java.util.List;

import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lkclasslib.common.util.LKJsonUtil;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.Loader.LKLoadingView;

/**
 * 兴趣爱好界面
 */

@LKContentView(R.layout.activity_interest_ativity)
public class InterestAtivity extends WhiteSBBaseActivity implements ModifyInfoCallback {

    @LKViewInject(R.id.tv_interest_btn)
    private TextView submitButton;
    @LKViewInject(R.id.ll_title)
    private LinearLayout titleLayout;
    @LKViewInject(R.id.gv_interest)
    private GridView interestGrid;
    @LKViewInject(R.id.lkv_loading)
    private LKLoadingView loadingView;
    @LKViewInject(R.id.tv_interest)
    private TextView interestLabel;
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleText;
    @LKViewInject(R.id.tv_save)
    private TextView saveButton;
    @LKViewInject(R.id.ll_back)
    private LinearLayout backLayout;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout emptyView;

    /**
     * Shared with InterestAdapter, so the isChose flags on these items are what the grid draws
     * after a notify call.
     */
    private ArrayList<InterestBean> interestList = new ArrayList<>();
    private InterestAdapter adapter;
    private PersonDao recorder;
    /**
     * Count of selected items, checked against the cap of five; it starts from the number of
     * stored names, not from how many of them matched.
     */
    private int choseCount;
    /**
     * Set in initView before any click can arrive; true selects the edit flow.
     */
    private Boolean isUpdate;

    @LKEvent(value = {R.id.tv_interest_btn, R.id.ll_back, R.id.tv_save})
    private void handleClick(View v) {
        String ids;
        switch (v.getId()) {
            case R.id.tv_interest_btn:
                // Joins selected ids with commas and strips the trailing one: selected ids 3 and 7
                // give "3,7," then "3,7". delete returns the buffer itself, and the empty-string
                // prefix turns it into a String.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < interestList.size(); i++) {
                    InterestBean interestBean = interestList.get(i);
                    if (interestBean != null && interestBean.isChose) {
                        stringBuffer.append(interestList.get(i).id).append(",");
                    }
                }
                ids = stringBuffer.toString();
                // With nothing selected a toast asks for a choice and no request is sent.
                if (!TextUtils.isEmpty(ids)) {
                    ids = "" + stringBuffer.delete(ids.length() - 1, ids.length());
                    String userId = LKPrefUtils.getString("USER_ID", "");
                    String token = LKPrefUtils.getString("USER_TOKEN", "");
                    // The submit button keeps the spinner until saveInfo, requestFailed or
                    // requestFail clears it.
                    setLoadingState(true);
                    AccountManager.getInstance(this).modifyUserInfo(ServerUrls.userRegistUserInfoUrl, userId, token, "interest", ids, this);
                    // The local record is written right after the request is sent, without waiting
                    // for the server's answer. Both paths store ids, the value the profile sync
                    // sends back to the server.
                    recorder.updateNewField("interest", ids);
                } else {
                    LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_interest));
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_save:
                // In edit mode the display names are built next to the ids and joined by 、, the
                // same format stored in USER_INTEREST that markSavedInterests splits.
                if (isUpdate) {
                    StringBuffer stringBuffer1 = new StringBuffer();
                    StringBuffer stringBuffer2 = new StringBuffer();
                    for (int i = 0; i < interestList.size(); i++) {
                        InterestBean interestBean = interestList.get(i);
                        if (interestBean != null && interestBean.isChose) {
                            stringBuffer1.append(interestList.get(i).id).append(",");
                            stringBuffer2.append(interestList.get(i).dictValue).append("、");
                        }
                    }
                    ids = stringBuffer1.toString();
                    String name = stringBuffer2.toString();
                    if (!TextUtils.isEmpty(ids)) {
                        ids = "" + stringBuffer1.delete(ids.length() - 1, ids.length());
                        name = "" + stringBuffer2.delete(name.length() - 1, name.length());
                        String userId = LKPrefUtils.getString("USER_ID", "");
                        String token = LKPrefUtils.getString("USER_TOKEN", "");
                        // The activity finishes right after sending, so the caller receives the
                        // names under UPDATE_USER_INTEREST with RESULT_OK without waiting for the
                        // server; saveInfo does nothing on success in this mode.
                        showLoader();
                        AccountManager.getInstance(this).modifyUserInfo(ServerUrls.userRegistUserInfoUrl, userId, token, "interest", ids, this);
                        recorder.updateNewField("interest", ids);
                        Intent intent = new Intent();
                        intent.putExtra("UPDATE_USER_INTEREST", name);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_toast_interest));
                    }
                } else {
                    // Outside edit mode this button is labelled skip and goes straight to
                    // RedPacketActivity without saving.
                    Intent intent = new Intent(this, RedPacketActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        // Only InterestObj replies are handled; the dictionary's children are appended to the
        // shared list.
        if (msg.obj instanceof InterestObj) {
            InterestObj interestObj = (InterestObj) msg.obj;
            // On 200 the empty view shows only when no items arrived, saved choices are marked and
            // the grid is rebuilt. 202, 400 and 500 show the server message, while 505 shows the
            // token error and logs the user out.
            if (interestObj.code == 200 && interestObj.data != null) {
                List<InterestBean> children = interestObj.data.children;
                if (children != null) {
                    interestList.addAll(children);
                }
                if (interestList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                markSavedInterests();
                interestLabel.setVisibility(View.VISIBLE);
                adapter.notifyDataSetInvalidated();
            } else if (interestObj.code == 202) {
                LKToastUtil.showToastShort(this, interestObj.message);
            } else if (interestObj.code == 400) {
                LKToastUtil.showToastShort(this, interestObj.message);
            } else if (interestObj.code == 500) {
                LKToastUtil.showToastShort(this, interestObj.message);
            } else if (interestObj.code == 505) {
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }
        }
    }

    @Override
    protected void initData() {
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        // The dictionary type interest and the stored token form the request; the answer arrives
        // in getData and a failure in requestFail.
        String url = ServerUrls.userGetDictionaryUrl + "interest" + "?token=" + token;
        LKGetRequest.getData(mHandler, url, InterestObj.class, true);
    }

    @Override
    protected void initView() {
        super.initView();
        recorder = new PersonDao(this);
        // The extra carries the same string as its key; any other value, or none, selects the
        // registration flow.
        String interestFlag = getIntent().getStringExtra("UPDATE_USER_INTEREST");
        // Edit mode shows the title bar with back, hides submit and labels save as confirm;
        // registration hides back, shows submit and labels save as skip.
        if ("UPDATE_USER_INTEREST".equals(interestFlag)) {
            isUpdate = true;
            titleLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.string_user_interest));
            saveButton.setText(getResources().getString(R.string.string_label_del_confirm));
        } else {
            isUpdate = false;
            interestLabel.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.string_user_interest));
            saveButton.setText(getResources().getString(R.string.string_interest_skip));
        }
        titleText.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        // The adapter is built on the same list that getData fills later.
        adapter = new InterestAdapter(interestList, this);
        interestGrid.setAdapter(adapter);
    }

    /**
     * Stored interests are display names joined by 、, so each name is matched against dictValue,
     * not id. Three stored names set choseCount to 3 even if some of them are no longer in the
     * list.
     */
    private void markSavedInterests() {
        // "学习、游泳、散步"
        String interests = LKPrefUtils.getString("USER_INTEREST", "");
        if (!TextUtils.isEmpty(interests)) {
            String[] interestArr = interests.split("、");
            for (int i = 0; i < interestArr.length; i++) {
                for (int j = 0; j < interestList.size(); j++) {
                    if (interestArr[i].equals(interestList.get(j).dictValue)) {
                        interestList.get(j).isChose = true;
                    }
                }
            }
            choseCount = interestArr.length;
        }
    }

    @Override
    protected void requestFail(Message msg) {
        // Clears both the submit spinner and the loader from showLoader, since either may be
        // active.
        super.requestFail(msg);
        setLoadingState(false);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
        closeLoader();
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
    }

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.gv_interest)
    private void onInterestItemClick(AdapterView<?> parent, View view, int position, long id) {
        LKLogUtils.e("数量" + choseCount);
        // A selected item can always be deselected, but an unselected one is added only while
        // fewer than five are chosen. With five chosen, tapping a new item shows the limit toast,
        // and tapping a chosen one drops the count to four.
        if (interestList.get(position).isChose) {  // 点击项为选中状态
            choseCount--;
            interestList.get(position).isChose = false;
            adapter.notifyDataSetChanged();
        } else if (choseCount >= 5) {
            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_interest_5));
        } else {
            interestList.get(position).isChose = true;
            adapter.notifyDataSetChanged();
            choseCount++;
        }
    }

    @Override
    public void saveInfo(String json) {
        setLoadingState(false);
        // The reply is parsed into UserObj; on 200 in the registration flow the returned profile
        // is stored and RedPacketActivity opens.
        UserObj userObj = LKJsonUtil.parseJsonToBean(json, UserObj.class);
        if (userObj.code == 200) {
            UserInfo userInfo = userObj.data.userInfo;
            if (!isUpdate) {
                saveUserInfo(userInfo);
                Intent intent = new Intent(this, RedPacketActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (userObj.code == 505) {
            LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
            RedPacketApplication.getInstance().exit();
        } else {
            LKToastUtil.showToastShort(this, userObj.message);
        }
    }

    /**
     * 保存用户信息
     */
    private void saveUserInfo(UserInfo userInfo) {
        // Writes each profile field to preferences; the USER_INTEREST written here is what
        // markSavedInterests reads on a later visit.
        LKPrefUtils.putString("USER_ID", userInfo.uid);
        LKPrefUtils.putString("USER_NAME", userInfo.name);
        LKPrefUtils.putString("USER_NICK", userInfo.nickname);
        LKPrefUtils.putString("USER_PROFESSION", userInfo.profession);
        LKPrefUtils.putString("USER_SEX", userInfo.sex);
        LKPrefUtils.putString("USER_AREA", userInfo.address);
        LKPrefUtils.putString("USER_EMAIL", userInfo.email);
        LKPrefUtils.putString("USER_INTEREST", userInfo.interest);
        LKPrefUtils.putString("USER_THUMB_AVATAR", userInfo.imgPath);
        LKPrefUtils.putString("USER_MOBILE", userInfo.phone);
        LKPrefUtils.putString("USER_BIG_HEAD", userInfo.largeImgPath);
        LKPrefUtils.putString("USER_BIRTH", userInfo.birthday);
    }

    @Override
    public void requestFailed() {
        // Clears both loading indicators, since the registration flow uses the submit spinner and
        // the edit flow uses showLoader.
        closeLoader();
        setLoadingState(false);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    /**
     * token失效
     */
    @Override
    public void tokenFaile() {
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
        ImAccountHelper.getInstance().logout(true);
    }

    // 设置加载动画显示与隐藏状态
    private void setLoadingState(boolean state) {
        // Same loading toggle as the phone screen, applied to the submit button: no clicks and an
        // empty label while the spinner shows.
        submitButton.setClickable(!state);
        if (state) {
            loadingView.setVisibility(View.VISIBLE);
            submitButton.setText("");
        } else {
            loadingView.setVisibility(View.GONE);
            submitButton.setText("下一步");
        }
    }
}
