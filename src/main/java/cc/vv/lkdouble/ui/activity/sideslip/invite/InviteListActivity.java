/*
 * Shows a paged list of the users the signed-in user has invited, loading one page at a time from
 * the server and adding the next page when the list is scrolled to its last row. initView reads
 * the user id and token from preferences and attaches the scroll listener, and initData sends the
 * first request. The reply comes back through mHandler to getData or requestFail. pageNo,
 * totalPage and isLoading are shared between the scroll listener and those two handlers: the
 * listener moves pageNo forward before it requests, requestFail moves it back, and isLoading stops
 * requests from overlapping. Tapping a row opens the detail screen for that entry's userId.
 */
package cc.vv.lkdouble.ui.activity.sideslip.invite;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.InviteListObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.InviteListAdapter;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 邀请使用列表
 */

@LKContentView(R.layout.activity_invitelist)
public class InviteListActivity extends WhiteSBBaseActivity {


    /**
     * Taken from every successful reply; the scroll listener stops asking for pages once pageNo
     * reaches it.
     */
    private int totalPage;
    /**
     * One past the last visible position, kept by onScroll so getData can scroll back there after
     * it re-attaches the adapter.
     */
    private int lastVisibleItem;
    /**
     * True from the moment a request is sent until getData or requestFail runs.
     */
    private boolean isLoading;

    private String token;
    private String parentId; //用户 id
    private InviteListAdapter inviteAdapter;
    private ArrayList<InviteListObj.InviteList.InviteInfo> inviteList = new ArrayList<>();
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.lv_invite)
    private ListView inviteListView;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout emptyView;

    /**
     * pageNo counts from 1.
     */
    private int pageNo = 1, pageSize = 20;

    @LKEvent(R.id.ll_back)
    private void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }


    @Override
    protected void initView() {
        super.initView();

        // Both fall back to an empty string if nothing is stored, and both go out with every page
        // request.
        parentId = LKPrefUtils.getString("USER_ID", "");
        token = LKPrefUtils.getString("USER_TOKEN", "");

        // The list and the empty view stay hidden behind the loader until the first reply arrives.
        showLoader();
        inviteListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        titleView.setText(getResources().getString(R.string.string_invite_list));
        titleView.setVisibility(View.VISIBLE);
        // The adapter is backed by inviteList itself, so rows added in getData are what it shows;
        // it is attached only once a non-empty page arrives.
        inviteAdapter = new InviteListAdapter(inviteList, this);
        inviteListView.setOnScrollListener(scrollListener);
    }

    @Override
    protected void initData() {
        loadInviteList();
    }

    private void loadInviteList() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only logged, and the request is still sent with whatever the filter
        // holds.
        try {
            jsonObject.put("parentId", parentId);
            jsonObject.put("status", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("jsonFilter", jsonObject.toString());
        // Set before sending, so scroll events that arrive while the request is in flight cannot
        // request another page.
        isLoading = true;
        LKPostRequest.getData(mHandler, ServerUrls.doubleFunctionGetInvitesUrl, params, InviteListObj.class, false);
    }

    @Override
    protected void getData(Message msg) {
        // The loader and the loading flag are reset for every reply, whatever its code.
        closeLoader();
        isLoading = false;
        inviteListView.setVisibility(View.VISIBLE);
        if (msg.obj instanceof InviteListObj) {
            InviteListObj inviteListResult = (InviteListObj) msg.obj;
            if (inviteListResult.code == 200) {
                InviteListObj.InviteList inviteListObj = inviteListResult.data;
                if (null != inviteListObj) {
                    ArrayList<InviteListObj.InviteList.InviteInfo> list = inviteListObj.list;
                    totalPage = inviteListObj.totalPage;
                    if (null != list && list.size() > 0) {
                        inviteList.addAll(list);
                        // Setting the adapter again moves the list back to the top, so
                        // setSelection returns it to the row that was visible before.
                        inviteListView.setAdapter(inviteAdapter);
                        inviteListView.setSelection(lastVisibleItem);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        inviteListView.setVisibility(View.GONE);
                    }
                }
            } else if (inviteListResult.code == 505) {
                // Code 505 means the token was refused: the user is told and logged out.
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }
        }
    }

    @Override
    protected void dataUpdating(Message message) {

    }

    @Override
    protected void requestFail(Message msg) {
        closeLoader();
        isLoading = false;
        // Undoes the pageNo++ from the scroll listener, so the next scroll to the end asks for the
        // same page again; page 1 is never lowered.
        if (pageNo > 1) {
            pageNo--;
        }
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
    }


    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // The post-increment compares the old pageNo and only runs when the earlier checks
            // pass. With totalPage 3 and pageNo 1, 1 < 3 holds, pageNo becomes 2 and page 2 is
            // requested. When pageNo is 3, 3 < 3 fails, so nothing is sent, but pageNo still
            // becomes 4.
            int lastVisibleItemPosition = view.getLastVisiblePosition();
            //判断滚动停止并且最后一个显示的item与总数量一致的时候
            //加载下一页数据
            if (scrollState == SCROLL_STATE_IDLE && !isLoading &&
                    lastVisibleItemPosition == view.getCount() - 1 &&
                    pageNo++ < totalPage) {  //是否到底最后页数
                loadInviteList();
                inviteAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // This is one past the last visible position, because firstVisibleItem plus the
            // visible count points just after the last visible row.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
        }
    };

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_invite)
    private void onInviteItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes inviteList directly, because the adapter shows that same list.
        InviteListObj.InviteList.InviteInfo inviteInfo = inviteList.get(position);
        if (null != inviteInfo) {
            String userId = inviteInfo.userId;

            Intent intent = new Intent(InviteListActivity.this, UserDetailsActivity.class);
            intent.putExtra("USER_ID", userId);
            startActivity(intent);
        }
    }
}
