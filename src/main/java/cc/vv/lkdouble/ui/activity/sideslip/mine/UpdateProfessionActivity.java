/*
 * Lets the user pick a profession from a server dictionary list. initView shows a loader and hides
 * the list, and initData requests the "profession" dictionary with the stored token. getData fills
 * the list from the parsed ProfessionObj, or logs out on code 505, while requestFail keeps the
 * list hidden and shows a network toast. Tapping an entry sends its id to the server as the
 * "profession" field and stores the id in PersonDao. It then returns the entry's display value to
 * the caller and closes.
 */
package cc.vv.lkdouble.ui.activity.sideslip.mine;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.ProfessionObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.adapter.ProfessionAdapter;

import java.util.ArrayList;

import tech.galvirix.lk_mobile_sdk.account.callback.ModifyInfoCallback;
import tech.galvirix.lk_mobile_sdk.account.manager.AccountManager;
import tech.galvirix.lk_mobile_sdk.persondata.PersonDao;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKGetRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 职业修改界面
 */
@LKContentView(R.layout.activity_update_profession)
public class UpdateProfessionActivity extends WhiteSBBaseActivity implements ModifyInfoCallback {
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.lv_profession)
    private ListView professionList;
    private PersonDao userInfoStore;

    /**
     * Backing list given to professionAdapter in initView; getData refills this same object in
     * place rather than replacing it.
     */
    private ArrayList<ProfessionObj.ProjectObj.ChildObj> professions = new ArrayList<ProfessionObj.ProjectObj.ChildObj>();
    private ProfessionAdapter professionAdapter;

    @Override
    protected void initView() {
        super.initView();
        // getData and saveInfo each call closeLoader to close this indicator.
        showLoader();
        userInfoStore = new PersonDao(this);
        // Stays hidden until getData makes it visible.
        professionList.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.string_user_job));
        titleView.setVisibility(View.VISIBLE);
        professionAdapter = new ProfessionAdapter(professions, this);
    }

    @Override
    protected void initData() {
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        // Builds the request URL by appending the dictionary type "profession" and the token as a
        // query parameter to userGetDictionaryUrl.
        String url = ServerUrls.userGetDictionaryUrl + "profession?token=" + token;
        // The reply goes through mHandler as a parsed ProfessionObj and reaches getData as
        // message.obj.
        LKGetRequest.getData(mHandler, url, ProfessionObj.class, false);
    }

    @LKEvent(R.id.ll_back)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_profession)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into professions, the list the adapter was given.
        ProfessionObj.ProjectObj.ChildObj obj = professions.get(position);
        String profession = obj.dictValue;
        String professionId = obj.id;
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        // The server and the local store receive the id, while the caller gets the readable
        // dictValue under UPDATE_USER_PROFESSION.
        AccountManager.getInstance(this).modifyUserInfo(ServerUrls.userRegistUserInfoUrl, userId, token, "profession", professionId, this);
        userInfoStore.updateNewField("profession", professionId);
        Intent intent = new Intent();
        intent.putExtra("UPDATE_USER_PROFESSION", profession);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void saveInfo(String json) {
        closeLoader();
    }

    @Override
    public void requestFailed() {
    }

    @Override
    public void tokenFaile() {
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
        // 重新登录
        ImAccountHelper.getInstance().logout(true);
    }

    @Override
    protected void getData(Message message) {
        super .getData(message);
        // Closes the loader and shows the list on any reply, before its code is checked.
        closeLoader();
        professionList.setVisibility(View.VISIBLE);
        // Other obj types are ignored. Code 200 fills the list, 505 shows the token error and logs
        // out, and any other code leaves the list unchanged.
        if (message.obj instanceof ProfessionObj) {
            ProfessionObj professionObj = (ProfessionObj) message.obj;
            if (professionObj.code == 200) {
                ArrayList<ProfessionObj.ProjectObj.ChildObj> childObjs = professionObj.data.children;
                // A null or empty children list keeps the previous contents and skips setAdapter,
                // so on the first load the list has no adapter and shows nothing.
                if (childObjs != null && childObjs.size() > 0) {
                    professions.clear();
                    professions.addAll(childObjs);
                    // setAdapter is called after the refill so the adapter starts from the new
                    // entries; a later reply attaches the same adapter again.
                    professionList.setAdapter(professionAdapter);
                }
            } else if(professionObj.code == 505){
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                // 重新登录
                ImAccountHelper.getInstance().logout(true);
            }
        }
    }

    @Override
    protected void requestFail(Message message) {
        super.requestFail(message);
        // A network failure hides the list again and shows the network error toast.
        professionList.setVisibility(View.GONE);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }

    @Override
    protected void dataUpdating(Message message) {
        super.dataUpdating(message);
    }

}
