/*
 * Shows, page by page, the praise entries other users have given the current user, in a
 * pull-to-refresh list whose rows open the praising user's detail screen. Message 10, posted 300
 * ms after setup, shows the spinner and sends the first request. getData then fills praiseList and
 * posts message 23, which clears the loading flag, redraws the adapter and updates the empty view.
 * Scrolling to the footer requests the next page, and a failure rolls the page number back in
 * requestFail.
 */
package cc.vv.lkdouble.ui.fragment.praise;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.PraiseObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.PraiseAdapter;
import cc.vv.lkdouble.ui.activity.redpacket.UserDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.uibase.fragment.LKBaseFragment;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 别人给我点赞
 */
public class PraiseReceivedFragment extends LKBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @LKViewInject(R.id.lv_praise)
    private ListView praiseListView;
    @LKViewInject(R.id.srl_praise_refresh)
    private SwipeRefreshLayout refreshLayout;
    @LKViewInject(R.id.rl_centerimg)
    private RelativeLayout emptyLayout;
    @LKViewInject(R.id.tv_nodat_message)
    private TextView emptyText;

    /**
     * Load-more row. It is attached when a first page arrives and removed by onScroll when all
     * items are loaded.
     */
    private View footerView;
    private ProgressBar loadProgress;
    private TextView loadingText;
    private RelativeLayout loadMoreLayout;

    private PraiseAdapter adapter;
    /**
     * Page count from the latest response. At its initial 0, scroll loads send no request.
     */
    private int totalPages;
    private ArrayList<PraiseObj.PraiseDataObj.PraiseListObj> praiseList = new ArrayList<>();
    /**
     * 1-based page number shared by onRefresh, the scroll listener and requestFail.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Server's item total, used by onScroll to decide when no pages remain.
     */
    private int totalCount = 1;
    /**
     * Guard set by a scroll-triggered load. Message 23 or requestFail clears it.
     */
    private boolean loading = false;

    @Override
    protected int initFragmentView() {
        return R.layout.fragment_praiselist;
    }

    @Override
    protected void initView() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_F1686C));
        praiseListView.setOnScrollListener(new PraiseReceivedScrollListener());
        // Inflated with no parent. getData attaches it to the list.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.layout_bill_loadmore, null);
        loadMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rl_progress);
        loadProgress = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        // Shares praiseList with the adapter, so list edits show after notifyDataSetChanged.
        adapter = new PraiseAdapter(praiseList, getActivity(), 2);
    }

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_praise)
    private void onPraiseItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is not selectable, so position always falls inside praiseList.
        PraiseObj.PraiseDataObj.PraiseListObj praiseItem = praiseList.get(position);
        Intent intent = new Intent();
        intent.setClass(mActivity, UserDetailsActivity.class);
        // Opens the profile of the user who gave the praise, the userId of the entry.
        intent.putExtra("USER_ID", praiseItem.userId);
        mActivity.startActivity(intent);
    }

    /**
     * The stored user ID goes in as forUserId, so the server is asked for praise aimed at this
     * user. The reply returns through mHandler.
     */
    private void requestPraiseList() {
        String user_id = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        //请求参数
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", token);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("forUserId", user_id);
        LKPostRequest.getData(mHandler, ServerUrls.doubleFunctionGetPraisedUrl,
                map, PraiseObj.class, false);
    }

    @Override
    protected void initData() {
        // Message 10 is handled in dataUpdating after a 300 ms delay.
        mHandler.sendEmptyMessageDelayed(10, 300);
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        // 10 starts the first load. 23 is posted by getData after a successful page and redraws
        // the list.
        switch (msg.what) {
            case 10:
                refreshLayout.setRefreshing(true);
                requestPraiseList();
                break;
            case 23:
                loading = false;
                adapter.notifyDataSetChanged();
                updateEmptyView();
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        // Every response ends the refresh spinner.
        refreshLayout.setRefreshing(false);
        if (msg.obj instanceof PraiseObj) {
            PraiseObj praiseObj = (PraiseObj) msg.obj;
            if (praiseObj.code == 200) {
                if (praiseObj.data != null) {
                    PraiseObj.PraiseDataObj dataObj = praiseObj.data;
                    totalPages = dataObj.totalPage;
                    totalCount = dataObj.count;
                    if (dataObj != null) {
                        ArrayList<PraiseObj.PraiseDataObj.PraiseListObj> praiseItems = dataObj.list;
                        if (praiseItems != null) {
                            // On page 1 the list is rebuilt from scratch.
                            if (pageNo == 1) {
                                praiseList.clear();
                                // Detaching the adapter lets addFooterView work on older ListView
                                // versions, which reject it after setAdapter. The remove-then-add
                                // keeps exactly one footer, even after onScroll took it off.
                                praiseListView.setAdapter(null);
                                praiseListView.removeFooterView(footerView);
                                praiseListView.addFooterView(footerView, null, false);
                                praiseListView.setAdapter(adapter);
                            }
                            praiseList.addAll(praiseItems);
                        }
                        // Sent even when the page list is null, so loading is reset either way.
                        mHandler.sendEmptyMessage(23);
                    }
                }
            } else if (praiseObj.code == 505) {
                // Code 505 shows the token-error text and logs the account out.
                LKToastUtil.showToastShort(getActivity(), getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }
        }
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        loading = false;
        refreshLayout.setRefreshing(false);
        LKToastUtil.showToastShort(getActivity(), getResources().getString(R.string.string_network_erro));
        // Later-page failure shows a failure text in the footer. pageNo is rolled back so the page is asked for again.
        if (pageNo != 1) {
            pageNo--;
            loadingText.setText("加载失败");
            loadProgress.setVisibility(View.GONE);
        }
        updateEmptyView();
    }


    private void updateEmptyView() {
        // Called after each page and each failure, so the empty text appears only while praiseList
        // has no entries.
        if (praiseList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("还没被别人称赞过");
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1, so getData clears the old entries when the reply arrives.
        pageNo = 1;
        requestPraiseList();
    }

    private class PraiseReceivedScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!loading) {
                // The last visible row must be the final row, the footer once attached, and not
                // position 0, which would be an empty list showing only its footer. Example: 20
                // items plus the footer give a count of 21, so position 20 triggers the load.
                if (view.getLastVisiblePosition() != 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loading = true;
                    // Raised before checking totalPages. Beyond it, nothing is requested and
                    // loading stays true until the next reply clears it.
                    pageNo++;
                    if (pageNo <= totalPages) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        loadProgress.setVisibility(View.VISIBLE);
                        loadingText.setText("加载中");
                        requestPraiseList();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount counts the footer too. With totalCount 7, all items are loaded at 8
            // rows, and the footer is then removed.
            if (totalItemCount > 1 && totalItemCount == totalCount + 1) {
                loadingText.setText("没有更多了");
                loadProgress.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                praiseListView.removeFooterView(footerView);
            }
        }
    }
}
