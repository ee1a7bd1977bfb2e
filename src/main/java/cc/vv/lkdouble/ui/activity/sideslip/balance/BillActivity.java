/*
 * Shows the user's balance bill as a paged list with pull-to-refresh and load-on-scroll. Every
 * page comes from loadBills, which posts the current pageNo with a page size of 10. getData either
 * restarts the list on page 1 or appends later pages, then always sends message 11 so dataUpdating
 * clears the loading and refreshing flags and redraws. pageNo, totalPage and totalCount are shared
 * by the scroll listener, the reply handlers and requestFail. A footer in the list shows progress
 * until every record is loaded, and the first load is started by a delayed message 10 from
 * initData.
 */
package cc.vv.lkdouble.ui.activity.sideslip.balance;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.BillDetailObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.adapter.BillDetailAdapter;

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
 * 余额帐单
 */
@LKContentView(R.layout.activity_bill_detail)
public class BillActivity extends WhiteSBBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.srl_bill_dtail)
    private SwipeRefreshLayout refreshLayout;
    @LKViewInject(R.id.lv_bill_detail)
    private ListView listView;
    @LKViewInject(R.id.rl_noData)
    private RelativeLayout emptyView;

    // 帐单
    private BillDetailAdapter billAdapter;
    /**
     * The page the next or current request asks for, starting at 1.
     */
    private int pageNo = 1;
    /**
     * Both totals are overwritten by each successful reply; totalCount is compared with the list's
     * item count to know when all rows are in.
     */
    private int totalPage = 1;
    private int totalCount = 1;
    private View loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private RelativeLayout loadMoreLayout;
    /**
     * Backs billAdapter; only getData changes it.
     */
    private ArrayList<BillDetailObj.BillObj.DetailList> billList = new ArrayList<>();
    /**
     * Set while a next-page request is pending so further scroll events send no other; cleared by
     * message 11 or requestFail.
     */
    private boolean loading = false;
    private boolean refreshing = false;

    @LKEvent({R.id.ll_back})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!loading) {
                // 获取最后一个可见view的位置
                int lastVisiblePosition = view.getLastVisiblePosition();
                // 假设mlistview的底部有个加载更多的view 那么默认可见的0
                if (lastVisiblePosition != 0 && lastVisiblePosition == view.getCount() - 1) {
                    loading = true;
                    pageNo++;
                    // Past the last page nothing is sent, and loading stays set until a later
                    // reply or failure clears it.
                    if (pageNo <= totalPage) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        loadMoreProgress.setVisibility(View.VISIBLE);
                        loadMoreText.setText("加载中...");
                        loadBills();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the footer, so totalCount+1 means every record is loaded.
            // For example, a count of 23 gives 24 items and the footer is taken out. The >1 test
            // keeps the footer when the server reports no records.
            if (totalItemCount > 1 && totalItemCount == totalCount+1) {
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                listView.removeFooterView(loadMoreView);
            }
        }
    }

    private void loadBills(){
        String userId = LKPrefUtils.getString("USER_ID", "");
        String userToken = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("token",userToken);
        paramMap.put("pageNo",pageNo);
        // The page size goes as the string "10", and the user id goes inside a JSON filter object.
        paramMap.put("pageSize","10");
        JSONObject filterObject = new JSONObject();
        try {
            filterObject.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramMap.put("jsonFilter",filterObject);
        LKPostRequest.getData(mHandler, ServerUrls.redpaketGetDetailPageByUserIdUrl, paramMap, BillDetailObj.class,false);
    }

    @Override
    protected void dataUpdating(Message message) {
        switch (message.what){
            case 10:
                // Message 10 shows the spinner for the first load, since no pull gesture started
                // it.
                refreshLayout.setRefreshing(true);
                loadBills();
                break;
            case 11:
                // Message 11 ends any refresh or page load, whatever the reply was.
                refreshing = false;
                loading = false;
                refreshLayout.setRefreshing(false);
                billAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void getData(Message message) {
        if(message.obj instanceof BillDetailObj){
            BillDetailObj result = (BillDetailObj) message.obj;
            if(result.code == 200 && result.data != null){
                totalPage = result.data.totalPage;
                totalCount = result.data.count;
                ArrayList<BillDetailObj.BillObj.DetailList> list = result.data.list;
                if(list != null){
                    // Page 1 restarts the list. The adapter is detached while the footer is
                    // removed and added back, because older platform versions accept ListView
                    // footers only before setAdapter. Removing it first keeps a single footer.
                    if (pageNo == 1) {
                        billList.clear();
                        listView.setAdapter(null);
                        listView.removeFooterView(loadMoreView);
                        listView.addFooterView(loadMoreView, null, false);
                        listView.setAdapter(billAdapter);
                    }
                    billList.addAll(list);
                }
            }else if(result.code == 505){
                LKToastUtil.showToastShort(BillActivity.this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }else{
                LKToastUtil.showToastShort(BillActivity.this, getResources().getString(R.string.string_internet_error));
            }

            // Runs for every BillDetailObj reply, so the empty view also appears after an error
            // when nothing has been loaded.
            if(billList.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }else{
                emptyView.setVisibility(View.GONE);
            }

        }
        // Sent even when message.obj is not a BillDetailObj, so the flags are always cleared after
        // a reply.
        mHandler.sendEmptyMessage(11);
    }

    @Override
    protected void initData() {
        // The first page is started 300 ms later through message 10.
        mHandler.sendEmptyMessageDelayed(10,300);
    }

    @Override
    protected void initView() {
        super.initView();
        titleView.setText("账单");
        titleView.setVisibility(View.VISIBLE);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_F1686C));

        listView.setOnScrollListener(new LoadMoreScrollListener());
        // The footer is inflated here but attached only in getData when page 1 arrives.
        loadMoreView = getLayoutInflater().inflate(R.layout.layout_bill_loadmore, null);
        loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.rl_progress);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.pb_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.tv_loading);

        billAdapter = new BillDetailAdapter(billList, BillActivity.this);
    }


    @Override
    public void onRefresh() {
        // Pulls are ignored while a refresh is still pending; resetting pageNo to 1 makes getData
        // clear and rebuild the list.
        if (!refreshing) {
            refreshing = true;
            pageNo = 1;
            loadBills();
        }
    }

    @Override
    protected void requestFail(Message message) {
        LKToastUtil.showToastShort(BillActivity.this, getResources().getString(R.string.string_internet_error));
        refreshLayout.setRefreshing(false);
        // Only a failed later page marks the footer; a failed page 1 just stops the spinner.
        if (pageNo != 1) {
            loadMoreText.setText("加载失败");
            loadMoreProgress.setVisibility(View.GONE);
        }

        if(billList.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }

        // Clearing loading and stepping pageNo back lets the next scroll to the bottom request the
        // failed page again.
        if (pageNo != 1) {
            pageNo--;
        }
        loading = false;
        refreshing = false;
    }

}
