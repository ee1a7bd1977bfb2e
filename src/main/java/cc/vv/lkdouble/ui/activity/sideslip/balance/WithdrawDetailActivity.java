/*
 * Shows the signed-in user's withdrawal records as a paged list with pull-to-refresh and a
 * load-more footer. initData posts message 10, which starts the spinner and calls requestData. The
 * reply lands in getData, which merges the page into dataList and always posts message 11 so
 * dataUpdating can stop the spinner, refresh the adapter and toggle the empty view. pageNo,
 * totalPage, recordCount and the loading flag are shared between these handlers and
 * ScrollListener, which advances pageNo when the footer is reached; requestFail rolls pageNo back
 * so the same page is asked for again.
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
import cc.vv.lkdouble.bean.WithdrawDetailObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;
import cc.vv.lkdouble.ui.adapter.WithdrawDetailAdapter;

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
 * desc:提现明细
 */
@LKContentView(R.layout.activity_withdraw_detail)
public class WithdrawDetailActivity extends WhiteSBBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;

    @LKViewInject(R.id.tv_right)
    private TextView rightText;

    @LKViewInject(R.id.srl_withdraw_detail)
    private SwipeRefreshLayout refreshLayout;              //刷新头

    @LKViewInject(R.id.lv_withdraw_detail)
    private ListView listView;                             //提现明细列表

    @LKViewInject(R.id.rl_noData)
    private RelativeLayout emptyView;                      //空列表

    private RelativeLayout loadMoreLayout;                 //加载更多(没有更多了)
    private ProgressBar loadMoreProgress;                  //菊花
    private TextView loadMoreText;                         //加载文字提示
    private View loadMoreView;                             //加载尾

    private WithdrawDetailAdapter adapter;                 //列表adapter

    /**
     * 1-based page index sent to the server; onRefresh resets it to 1 and ScrollListener raises it
     * before each load-more request.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int totalPage;                                 //总页数
    private int recordCount;                               //总记录数

    /**
     * Backing list handed to the adapter in initView; getData only changes it in place, so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<WithdrawDetailObj.WithdrawDetailData.WithdrawDetailList> dataList = new ArrayList<>();

    /**
     * Set when a load-more request starts and cleared by message 11 or requestFail, so stopping at
     * the bottom again cannot fire a second request for the next page while one is pending.
     */
    private boolean loading = false; // 防止重复请求

    /**
     * 点击事件
     *
     * @param v
     */
    @LKEvent({R.id.ll_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Both values come from preferences with empty-string defaults; userId travels inside
        // jsonFilter, while token, pageNo and pageSize are top-level parameters.
        String user_id = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");

        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        JSONObject jsonFilter = new JSONObject();
        try {
            jsonFilter.put("userId", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("jsonFilter", jsonFilter);
        // The reply comes back through mHandler, to getData on success or to requestFail on
        // failure.
        LKPostRequest.getData(mHandler, ServerUrls.doublePayGetWithdrawDetailUrl, params, WithdrawDetailObj.class, false);
    }

    @Override
    protected void dataUpdating(Message msg) {
        switch (msg.what) {
            // Posted once from initData, 300 ms after start, to show the spinner and load the
            // first page.
            case 10:
                refreshLayout.setRefreshing(true);
                requestData();
                break;

            // Posted at the end of every getData call, whatever the response code, so the spinner
            // and the loading flag are always reset after a reply.
            case 11:
                loading = false;
                refreshLayout.setRefreshing(false);                    //刷新动画
                adapter.notifyDataSetChanged();
                if (dataList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        if (msg.obj instanceof WithdrawDetailObj) {
            WithdrawDetailObj withdrawDetailObj = (WithdrawDetailObj) msg.obj;

            if (withdrawDetailObj.code == 200 && withdrawDetailObj.data != null) {

                //列表数据
                totalPage = withdrawDetailObj.data.totalPage;           //总页数
                recordCount = withdrawDetailObj.data.count;             //总个数

                ArrayList<WithdrawDetailObj.WithdrawDetailData.WithdrawDetailList> arrayList = withdrawDetailObj.data.list;
                if (arrayList != null) {
                    // On page 1 (first load or pull-to-refresh) the old rows are dropped;
                    // detaching the adapter first lets the footer be removed and added back as
                    // non-selectable before the adapter is reattached, so the list holds exactly
                    // one footer.
                    if (pageNo == 1) {
                        dataList.clear();
                        listView.setAdapter(null);
                        listView.removeFooterView(loadMoreView);
                        listView.addFooterView(loadMoreView, null, false);
                        listView.setAdapter(adapter);

                    }
                    // Later pages are appended after the rows already shown; a null list leaves
                    // dataList untouched, even on page 1.
                    dataList.addAll(arrayList);
                }

            } else if (withdrawDetailObj.code == 505) {
                // Code 505 means the token was rejected: the user is told and logged out.
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }
        }
        mHandler.sendEmptyMessage(11);
    }

    @Override
    protected void initData() {
        mHandler.sendEmptyMessageDelayed(10, 300L);
    }

    @Override
    protected void initView() {
        super.initView();
        /** 标题文字 */
        titleView.setText("提现明细");
        titleView.setVisibility(View.VISIBLE);

        refreshLayout.setOnRefreshListener(this);                                    //刷新
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_F1686C));     // 刷新动画
        listView.setOnScrollListener(new ScrollListener());

        // The footer is inflated once and reused; getData re-adds it on every page-1 reply and
        // ScrollListener removes it once every record is shown.
        loadMoreView = getLayoutInflater().inflate(R.layout.layout_bill_loadmore, null);
        loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.rl_progress);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.pb_progress);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.tv_loading);

        adapter = new WithdrawDetailAdapter(dataList, this, mHandler);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        requestData();
    }

    @Override
    protected void requestFail(Message msg) {
        loading = false;
        refreshLayout.setRefreshing(false);
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
        // Only a load-more failure touches the footer; pageNo is stepped back, e.g. from 3 to 2,
        // so the next stop at the bottom raises it to 3 again and retries the same page.
        if (pageNo != 1) {
            loadMoreText.setText("加载失败");
            loadMoreProgress.setVisibility(View.GONE);
            pageNo--;
        }

        if (dataList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount counts the footer as one item, so all records are shown when it
            // equals recordCount + 1, e.g. 24 items for 23 records; the > 1 check keeps a list
            // holding only the footer from matching when recordCount is 0.
            if (totalItemCount > 1 && totalItemCount == recordCount + 1) {
                loadMoreText.setText("没有更多了");
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                listView.removeFooterView(loadMoreView);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts when scrolling stops with the last item, which is the footer, in view and no
            // request pending; a last visible position of 0 means the list shows nothing but the
            // footer, so no load starts.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
                if (view.getLastVisiblePosition() != 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loading = true;

                    // pageNo is raised before the range check, so requestData sends the new page;
                    // past totalPage no request is made.
                    pageNo++;
                    if (pageNo <= totalPage) {
                        /** 显示加载更多 */
                        loadMoreLayout.setVisibility(View.VISIBLE);     //加载尾
                        loadMoreProgress.setVisibility(View.VISIBLE);   //菊花
                        loadMoreText.setText("加载中...");
                        /** 加载更多 */
                        requestData();
                    }
                }
            }
        }
    }
}
