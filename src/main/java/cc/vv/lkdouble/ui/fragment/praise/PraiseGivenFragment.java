/*
 * Shows, page by page, the praise entries the current user has given, in a pull-to-refresh list
 * whose tapped rows open the praised user's detail screen. Loading starts from a delayed handler
 * message 11, which shows the spinner and sends the request. The response reaches getData, which
 * replaces or extends praiseList and then posts message 22 to redraw the adapter and the empty
 * view. A scroll listener asks for the next page once the footer row comes into view. The loading
 * flag stops scrolling from starting another page request before the current one ends.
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
 * 我给别人点赞
 */
public class PraiseGivenFragment extends LKBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @LKViewInject(R.id.lv_praise)
    private ListView praiseListView;
    @LKViewInject(R.id.srl_praise_refresh)
    private SwipeRefreshLayout refreshLayout;
    @LKViewInject(R.id.rl_centerimg)
    private RelativeLayout emptyLayout;
    @LKViewInject(R.id.tv_nodat_message)
    private TextView emptyText;

    /**
     * Load-more row built in initView. getData attaches it with each first page, and onScroll
     * removes it once every item is on screen.
     */
    private View footerView;
    private ProgressBar loadProgress;
    private TextView loadingText;
    private RelativeLayout loadMoreLayout;

    private PraiseAdapter adapter;
    /**
     * Page count from the last successful response. It stays 0 until then, so a scroll before the
     * first page arrives sends no request.
     */
    private int totalPages;
    private ArrayList<PraiseObj.PraiseDataObj.PraiseListObj> praiseList = new ArrayList<>();
    /**
     * The 1-based page sent with the next request. onRefresh resets it, the scroll listener raises
     * it, and requestFail lowers it again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Item total reported by the server. onScroll compares the list's row count with this value
     * plus one for the footer.
     */
    private int totalCount = 1;
    /**
     * Set when a scroll starts a page load. It is cleared by message 22 or by requestFail, and
     * scroll events send nothing while it is set.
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
        praiseListView.setOnScrollListener(new PraiseGivenScrollListener());
        // Inflated without a parent. The footer is attached to the list later, in getData, when a
        // first page arrives.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.layout_bill_loadmore, null);
        loadMoreLayout = (RelativeLayout) footerView.findViewById(R.id.rl_progress);
        loadProgress = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        // The adapter reads praiseList itself, so edits to that list appear after
        // notifyDataSetChanged.
        adapter = new PraiseAdapter(praiseList, getActivity(), 1);
    }

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_praise)
    private void onPraiseItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is added as not selectable, so only data rows are clicked, and position
        // indexes praiseList directly.
        PraiseObj.PraiseDataObj.PraiseListObj praiseItem = praiseList.get(position);
        Intent intent = new Intent();
        intent.setClass(mActivity, UserDetailsActivity.class);
        // Opens the profile of the user who received the praise, not the current user.
        intent.putExtra("USER_ID", praiseItem.forUserId);
        mActivity.startActivity(intent);
    }

    /**
     * Sends the current pageNo with the stored user ID and token. The reply comes back through
     * mHandler to getData, or to requestFail.
     */
    private void requestPraiseList() {
        String user_id = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        //请求参数
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", token);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("userId", user_id);
        LKPostRequest.getData(mHandler, ServerUrls.doubleFunctionGetPraisesUrl,
                map, PraiseObj.class, false);
    }

    @Override
    protected void initData() {
        // Starts the first load 300 ms after setup, by posting message 11 to dataUpdating.
        mHandler.sendEmptyMessageDelayed(11, 300);
    }

    @Override
    protected void dataUpdating(Message msg) {
        super.dataUpdating(msg);
        // Message 11 starts the first load. Message 22 is posted by getData after a successful
        // response; it ends a page load and redraws the list.
        switch (msg.what) {
            case 11:
                refreshLayout.setRefreshing(true);
                requestPraiseList();
                break;
            case 22:
                loading = false;
                adapter.notifyDataSetChanged();
                updateEmptyView();
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        super.getData(msg);
        // The spinner stops on every response, whatever it contains.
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
                            // A first page, from the initial load or a pull-to-refresh, replaces
                            // the list; later pages are appended.
                            if (pageNo == 1) {
                                praiseList.clear();
                                // The adapter is detached before the footer is re-added because
                                // older ListView versions reject addFooterView once an adapter is
                                // set. Removing the footer first prevents a second copy and
                                // restores one that onScroll took away.
                                praiseListView.setAdapter(null);
                                praiseListView.removeFooterView(footerView);
                                praiseListView.addFooterView(footerView, null, false);
                                praiseListView.setAdapter(adapter);
                            }
                            praiseList.addAll(praiseItems);
                        }
                        // Posted even when list is null, so loading is still cleared and the empty
                        // view still updates.
                        mHandler.sendEmptyMessage(22);
                    }
                }
            } else if (praiseObj.code == 505) {
                // Code 505 shows the token-error text, when the fragment still has an activity,
                // and logs the account out.
                if (getActivity() != null) {
                    LKToastUtil.showToastShort(getActivity(), getResources().getString(R.string.string_token_error));
                }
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
        // On a later page the footer shows a failure text. pageNo steps back, so the next
        // scroll asks for the same page again.
        if (pageNo != 1) {
            pageNo--;
            loadingText.setText("加载失败");
            loadProgress.setVisibility(View.GONE);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Runs after every page and every failure, so the empty message reflects the list after
        // each attempt.
        if (praiseList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("还没有称赞过别人");
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes back to page 1, so getData then clears the old items.
        pageNo = 1;
        requestPraiseList();
    }

    private class PraiseGivenScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!loading) {
                // Fires when the last visible row is the final row, which is the footer once
                // attached. Position 0 is excluded, so an empty list, whose only row is the
                // footer, starts no load. Example: 10 items plus the footer give a count of 11 and
                // a last position of 10.
                if (view.getLastVisiblePosition() != 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loading = true;
                    // pageNo is raised before the bound check. Past totalPages no request is sent
                    // and loading stays set until a later response clears it.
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
            // The row count includes the footer, so totalCount + 1 means every item is loaded.
            // With totalCount 23 the test passes at 24 rows and the footer is removed.
            if (totalItemCount > 1 && totalItemCount == totalCount + 1) {
                loadingText.setText("没有更多了");
                loadProgress.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                praiseListView.removeFooterView(footerView);
            }
        }
    }
}
