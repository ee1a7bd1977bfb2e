/*
 * Looks up users by account text and lists the matches, each of which opens a profile screen. An
 * editor action on the search box runs search, which hides the keyboard and posts the trimmed
 * text, the stored user id and the token to the user-detail endpoint through LKPostRequest with
 * mHandler. The parsed DoubleUserObj comes back as msg.obj in getData. A 200 answer replaces the
 * list shown by the adapter, while other codes only show a toast. Touches that reach the activity
 * move focus to the container and hide the keyboard.
 */
package cc.vv.lkdouble.ui.activity.im.otherpage;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.im.DoubleUserObj;
import cc.vv.lkdouble.bean.im.DoubleUserObjInfo;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;
import cc.vv.lkdouble.ui.adapter.SearchUserAdapter2;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

@LKContentView(R.layout.activity_searchuser)
public class SearchUserActivity extends WhiteSBBaseActivity implements TextView.OnEditorActionListener {
    /**
     * Set in initView and again in onTouchEvent.
     */
    private InputMethodManager inputMethodManager;

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.et_searchContent)
    private EditText searchInput;
    @LKViewInject(R.id.rl_searchContent)
    private RelativeLayout searchContainer;
    @LKViewInject(R.id.lv_userList)
    private ListView userListView;


    private SearchUserAdapter2 userAdapter;

    /**
     * Backs the adapter and is replaced only on a 200 reply, so failed searches leave the previous
     * results on screen.
     */
    private ArrayList<DoubleUserObjInfo> users = new ArrayList<>();


    @LKEvent(value = {R.id.ll_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @LKEvent(value = R.id.lv_userList, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes users directly because the adapter was built on this same list.
        DoubleUserObjInfo info = users.get(position);
        Intent intent = new Intent(this, UserDetailsActivity.class);
        intent.putExtra("USER_ID", info.uid);
        startActivity(intent);
    }

    private void search() {
        // The keyboard is hidden even when the query turns out to be empty.
        isShowInput(false);//点击搜索时隐藏软键盘并获取焦点
        String searchText = searchInput.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the list as it was.
        if (!TextUtils.isEmpty(searchText)) {
            // Both values default to empty strings when not stored, and the request is sent
            // regardless.
            String userId = LKPrefUtils.getString("USER_ID", "");
            String token = LKPrefUtils.getString("USER_TOKEN", "");
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("token", token);
            paramsMap.put("account", searchText);
            paramsMap.put("userId", userId);
            // DoubleUserObj.class tells the request what to parse the reply into; getData handles
            // only msg.obj of that type.
            LKPostRequest.getData(mHandler, ServerUrls.imUserDetailUrl, paramsMap, DoubleUserObj.class, true);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        Object object=msg.obj;
        // Messages carrying any other object are ignored.
        if (object instanceof DoubleUserObj){
            DoubleUserObj obj= (DoubleUserObj) object;
            switch (obj.code){
                case 200:
                    ArrayList<DoubleUserObjInfo> infos=obj.data;
                    users.clear();
                    // A 200 reply with null or empty data still clears the list and shows a
                    // not-found toast, so searching an unknown account removes earlier results.
                    if (infos!=null&&infos.size()>0){
                        users.addAll(infos);
                    }else {
                        LKToastUtil.showToastLong(this,"该用户不存在");
                    }
                    userAdapter.notifyDataSetChanged();
                    break;
                case 400:
                    LKToastUtil.showToastLong(this,"用户不存在");
                    break;
                case 500:
                    LKToastUtil.showToastLong(this,"服务器请求失败");
                    break;
                // Code 505 means the token was rejected: the user is logged out via logout(true).
                case 505:
                    LKToastUtil.showToastShort(this,getResources().getString(R.string.string_token_error));
                    ImAccountHelper.getInstance().logout(true);
                    break;
                default:
                    LKToastUtil.showToastLong(this, "数据请求失败");
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        titleView.setText("添加好友");
        titleView.setVisibility(View.VISIBLE);
        // Routes the keyboard's action key to onEditorAction.
        searchInput.setOnEditorActionListener(this);
        userAdapter = new SearchUserAdapter2(users, this);
        userListView.setAdapter(userAdapter);
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
    }

    /**
     * 是否显示软键盘
     *
     * @param flag true显示
     */
    public void isShowInput(boolean flag) {
        if (flag) {
            //获取焦点
            searchInput.requestFocus();
            //开启软键盘
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            //强制隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // Making the container focusable lets requestFocus pull focus off the EditText, so the
            // cursor leaves the input.
            searchContainer.setFocusable(true);
            searchContainer.setFocusableInTouchMode(true);
            searchContainer.requestFocus();
        }
    }

    /**
     * 点击搜索时
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every action id and key event triggers a search, and returning true consumes the action
        // so the default editor handling does not run.
        search();
        return true;
    }

    /**
     * 触屏监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent sees only touches that no child view consumed. When some view
        // holds focus, focus moves to the container and the keyboard is hidden, and that call's
        // result becomes the return value.
        if (getCurrentFocus() != null) {
            searchContainer.setFocusable(true);
            searchContainer.setFocusableInTouchMode(true);
            searchContainer.requestFocus();
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);

    }

}
