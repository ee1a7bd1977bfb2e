/*
 * Uploads the profile fields that differ between an old and a new snapshot. Construction starts
 * the sync at once, and each changed field is sent as its own POST carrying uid, token and the
 * field under its column name. On a reply with code 200, the old table gets the new value and the
 * performance score the server returned. A later comparison against the old table then no longer
 * sees that field as changed.
 */
package tech.galvirix.lk_mobile_sdk.persondata;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lk_mobile_sdk.core.util.LogHelper;
import tech.galvirix.lk_mobile_sdk.http.HttpCallback;
import tech.galvirix.lk_mobile_sdk.http.HttpClient;
import tech.galvirix.lk_mobile_sdk.http.RequestParams2;

/**
 * 1. 上传变化数据
 * 2. 更新数据库数据
 *
 */

public class ProfileSync implements PersonDbContract {
    private UserInfo2 oldInfo, newInfo;
    private String apiUrl;
    private String token;
    private String uid;

    private PersonDao dao;

    public ProfileSync(PersonDao dao, Context settings, UserInfo2 oldInfo,UserInfo2 newInfo, String uploadUrl, String uid, String token) {
        this.oldInfo = oldInfo;
        this.newInfo = newInfo;
        this.apiUrl = uploadUrl;
        this.uid = uid;
        this.token = token;
        this.dao = dao;

        syncChanges();
    }

    /**
     * 检查个人信息字段变化并上传
     */
    private void syncChanges() {
        // Phone number is never compared. A field is sent only when its new value is non-empty and
        // differs from the old one, so a field cleared to empty is not uploaded.
        if(oldInfo==null||newInfo==null) return;

        if(!TextUtils.isEmpty(newInfo.nickname)&&!newInfo.nickname.equals(oldInfo.nickname))
            pushField(COL_NICKNAME, newInfo.nickname);
        if(!TextUtils.isEmpty(newInfo.name)&&!newInfo.name.equals(oldInfo.name))
            pushField(COL_NAME, newInfo.name);
        if(!TextUtils.isEmpty(newInfo.sex)&&!newInfo.sex.equals(oldInfo.sex))
            pushField(COL_SEX, newInfo.sex);
        if(!TextUtils.isEmpty(newInfo.profession)&&!newInfo.profession.equals(oldInfo.profession))
            pushField(COL_PROFESSION, newInfo.profession);
        if(!TextUtils.isEmpty(newInfo.birthday)&&!newInfo.birthday.equals(oldInfo.birthday))
            pushField(COL_BIRTHDAY, newInfo.birthday);
        if(!TextUtils.isEmpty(newInfo.interest)&&!newInfo.interest.equals(oldInfo.interest))
            pushField(COL_INTEREST, newInfo.interest);
        if(!TextUtils.isEmpty(newInfo.address)&&!newInfo.address.equals(oldInfo.address))
            pushField(COL_ADDRESS, newInfo.address);
    }

    private void pushField(final String field, final String content) {

        HttpClient httpClient = new HttpClient();
        RequestParams2 params2 = new RequestParams2();
        params2.put("uid", uid);
        params2.put("token", token);
        params2.put(field, content);
        // Example: old nickname "a" and new nickname "b" posts nickname=b. A reply of
        // {"code":200,"data":{"performance":42}} sets the old table's nickname to "b" and its
        // performance to "42".
        httpClient.post(apiUrl, params2, new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
                LogHelper.log("galvirix", "result修改保存的个人信息同步服务器==" + apiUrl);
            }

            @Override
            public void onSuccess(String content2) {
                super.onSuccess(content2);
                LogHelper.log("galvirix", "result修改保存的个人信息同步服务器成功==" + content2);
                try {
                    JSONObject object = new JSONObject(content2);
                    if(object.optInt("code") == 200){
                        dao.updateOldField(field,content);

                        // optInt gives 0 when performance is absent. A missing data object throws,
                        // but only after the field update has already been stored.
                        int performance =  object.getJSONObject("data").optInt("performance");
                        dao.updateOldPerformance(performance+"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String content2) {
                // Failure only logs and leaves the old table unchanged, so the field still differs
                // on the next comparison.
                super.onFailure(t, content2);
                LogHelper.log("galvirix", "result修改保存的个人信息同步服务器失败==" + content2);
            }
        });

    }


}
