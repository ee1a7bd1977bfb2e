/*
 * Shows the signed-in user's past lucky rankings as a paged list of ten rows per page, with a
 * footer row that reports loading or failure. initView attaches the footer, the scroll listener
 * and the adapter, and initData posts the first page request. getData and requestFail then handle
 * the reply. The scroll listener and the reply handlers share pageNo, totalPage, count and
 * loading: reaching the footer bumps pageNo and requests the next page, and a reply either appends
 * rows or switches to the no-data view. Tapping a row opens the detail screen for that row's
 * periods value.
 */
package cc.vv.lkdouble.ui.fragment.rank;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.PreviousRankObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.activity.redpacket.ranklist.PreviousLuckyRankDetailsActivity;
import cc.vv.lkdouble.ui.adapter.PreviousRankAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.uibase.fragment.LKBaseFragment;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 往期幸运榜Fragment
 */
public class PreviousLuckyRankFragment extends LKBaseFragment {

    @LKViewInject(R.id.lv_previous_lucky_rank)
    private ListView previousRankListView;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout noDataLayout;

    private View footerView;
    private TextView footerTitle;
    private ProgressBar footerProgress;
    private Intent intent;
    /**
     * Rows the adapter shows; a page-1 reply replaces them and later pages append to them.
     */
    private ArrayList<PreviousRankObj.PreviousRankInfo.PreviousRankItem> rankItems = new ArrayList<PreviousRankObj.PreviousRankInfo.PreviousRankItem>();
    private PreviousRankAdapter adapter;
    /**
     * One-based page to request; it is incremented before a load-more request and decremented in
     * requestFail, so a failed page is asked for again on the next scroll.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Copied from the last successful reply; load-more runs only while pageNo is below it, so at
     * its initial 0 no further page is requested.
     */
    private int totalPage;
    /**
     * Total row count from the server; onScroll compares it with the list's item count to decide
     * when to hide the footer.
     */
    private int count;
    /**
     * Set when a load-more is triggered and cleared in getData or requestFail, so repeated scroll
     * events cannot send the same page twice.
     */
    private boolean loading = false;

    //请求往期幸运榜列表
    private void requestRankList(boolean showLoader){
        // Token and user id are read from preferences on every call, defaulting to empty strings;
        // pageNo is sent as it stands at call time.
        String USER_ID = LKPrefUtils.getString("USER_ID", "");
        String TOKEN = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("token", TOKEN);//用户登录校验用户Token
        params.put("userId", USER_ID);//用户Id
        params.put("pageNo", pageNo);//用户当前页
        params.put("pageSize", pageSize);//用户每页的数量
        // showLoader is true only for the first load from initData; load-more requests pass false
        // and use the footer's progress bar instead.
        LKPostRequest.getData(mHandler, ServerUrls.redpaketGetSelecByUserIdUrl, params, PreviousRankObj.class, showLoader);
        LKLogUtils.e("往期幸运榜的url:"+ServerUrls.redpaketGetSelecByUserIdUrl);
    }

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_previous_lucky_rank)
    private void onRankItemClick(AdapterView<?> parent, View view, int position, long id){
        intent = new Intent();
        // The footer is added as non-selectable, so clicks come only from data rows and position
        // indexes rankItems directly.
        int periods = rankItems.get(position).periods;
        intent.setClass(mActivity, PreviousLuckyRankDetailsActivity.class);
        intent.putExtra("PERVIOUS_RANK_PERIODS", periods);
        startActivity(intent);
    }


    @Override
    protected void getData(Message msg) {
        // Cleared before anything else, so any reply, even an error code, lets scrolling trigger
        // the next load again.
        loading = false;
        closeLoader();
        if (msg.obj instanceof PreviousRankObj) {
            PreviousRankObj rankObj = (PreviousRankObj) msg.obj;

            LKLogUtils.e("往期幸运榜的的code:" + rankObj.code);
            LKLogUtils.e("往期幸运榜的的data:" + rankObj.data);

            if (200 == rankObj.code) {
                PreviousRankObj.PreviousRankInfo data = rankObj.data;
                if(data != null){
                    // Stored before the list is checked, so a reply with no rows still updates the
                    // paging limits the scroll listener uses.
                    totalPage = data.totalPage;
                    count = data.count;
                    ArrayList<PreviousRankObj.PreviousRankInfo.PreviousRankItem> list = data.list;
                    if(list != null && list.size() > 0){
                        // Only page 1 clears the old rows; for example, after page 2 of ten rows,
                        // rankItems holds 20.
                        if (pageNo == 1) {
                            rankItems.clear();
                        }
                        rankItems.addAll(list);
                        adapter.notifyDataSetChanged();
                        noDataLayout.setVisibility(View.GONE);
                        previousRankListView.setVisibility(View.VISIBLE);
                    }else {
                        adapter.notifyDataSetChanged();
                        noDataLayout.setVisibility(View.VISIBLE);
                        previousRankListView.setVisibility(View.INVISIBLE);
                    }
                }else {
                    adapter.notifyDataSetChanged();
                    noDataLayout.setVisibility(View.VISIBLE);
                    previousRankListView.setVisibility(View.INVISIBLE);
                }
            } else if (400 == rankObj.code) {//没有数据
                previousRankListView.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else if (rankObj.code == 505) {
                LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                previousRankListView.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.VISIBLE);
                LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
            }
        }

    }

    @Override
    protected void initData() {
        requestRankList(true);
    }

    @Override
    protected int initFragmentView() {
        return R.layout.fragment_previous_lucky;
    }

    @Override
    protected void initView() {
        footerView = LayoutInflater.from(mActivity).inflate(R.layout.layout_listview_end, null);
        footerProgress = (ProgressBar)footerView.findViewById(R.id.pull_to_refresh_progress);
        footerTitle = (TextView)footerView.findViewById(R.id.tv_refresh_title);

        // The footer is added before setAdapter, which older Android releases require;
        // isSelectable false keeps it out of item clicks.
        previousRankListView.addFooterView(footerView, null, false);
        previousRankListView.setOnScrollListener(new ScrollListener());

        adapter = new PreviousRankAdapter(rankItems, mActivity);
        previousRankListView.setAdapter(adapter);
        
    }

    @Override
    protected void requestFail(Message msg) {
        loading = false;
        closeLoader();
        // Past page 1 the footer shows the failure and pageNo steps back so the page can be
        // retried; on page 1 the list is hidden.
        if(pageNo != 1){
            pageNo--;
            footerTitle.setText("加载失败");
            footerProgress.setVisibility(View.INVISIBLE);
        }else {
            previousRankListView.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));

    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The item count includes the footer, so count + 1 means every server row is loaded.
            // For example, with count 23 the footer hides at 24 items. The first check skips a
            // list that holds only the footer.
            if (totalItemCount > 1) {
                if (totalItemCount == count + 1) {
                    footerView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (loading) {
                return;
            }
            // The last visible position equal to the last index means the footer is in view;
            // position 0 is excluded so a list holding only the footer does not load.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)
                    && view.getLastVisiblePosition() != 0) {
                loading = true;

                // With totalPage 3, reaching the end of page 1 requests page 2 and then page 3;
                // once on page 3 no request is sent.
                if (pageNo < totalPage) {
                    pageNo++;
                    requestRankList(false);
                    footerTitle.setText("加载中...");
                    footerTitle.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
