/*
 * Lists the user's past relation (contacts) rankings page by page, using the same paging, footer
 * and reply handling as the lucky list, but with its own endpoint and adapter. initView wires the
 * footer, scroll listener and adapter, and initData asks for page 1. getData merges each reply
 * into rankItems, and requestFail rolls back a failed page. The scroll listener reads and updates
 * pageNo, totalPage, count and loading, which the reply handlers also set. A row click opens the
 * relation detail screen with that row's periods.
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
import cc.vv.lkdouble.ui.activity.redpacket.ranklist.PreviousRelationRankDetailsActivity;
import cc.vv.lkdouble.ui.adapter.PreviousShareRankAdapter;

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
 * 往期人脉榜Fragment
 */
public class PreviousRelationRankFragment extends LKBaseFragment {

    @LKViewInject(R.id.lv_previous_lucky_rank)
    private ListView previousRankListView;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout noDataLayout;

    private View footerView;
    private TextView footerTitle;
    private ProgressBar footerProgress;
    private Intent intent;
    /**
     * Backing rows for the adapter; replaced by a page-1 reply and appended to for later pages.
     */
    private ArrayList<PreviousRankObj.PreviousRankInfo.PreviousRankItem> rankItems = new ArrayList<PreviousRankObj.PreviousRankInfo.PreviousRankItem>();
    private PreviousShareRankAdapter adapter;
    /**
     * One-based page number; increased before each load-more request and decreased again on
     * failure, so the same page is fetched on the next attempt.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Taken from the latest successful reply and stays 0 until then, which blocks load-more
     * because pageNo is never below it.
     */
    private int totalPage;
    /**
     * Server-side row total, checked in onScroll to hide the footer once all rows are present.
     */
    private int count;
    /**
     * Guards against overlapping load-more requests; set by the scroll listener and reset when
     * either reply handler runs.
     */
    private boolean loading = false;

    @LKEvent(type = AdapterView.OnItemClickListener.class, value = R.id.lv_previous_lucky_rank)
    private void onRankItemClick(AdapterView<?> parent, View view, int position, long id){
        intent = new Intent();
        // The footer is non-selectable, so only data rows deliver clicks and position is a valid
        // rankItems index.
        int periods = rankItems.get(position).periods;
        intent.setClass(mActivity, PreviousRelationRankDetailsActivity.class);
        intent.putExtra("PERVIOUS_RANK_PERIODS", periods);
        startActivity(intent);
    }

    //请求人脉榜列表
    private void requestRankList(boolean showLoader){
        // Credentials are read fresh from preferences for each request, with empty-string
        // defaults.
        String USER_ID = LKPrefUtils.getString("USER_ID", "");
        String TOKEN = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("token", TOKEN);//用户登录校验用户Token
        params.put("userId", USER_ID);//用户Id
        params.put("pageNo", pageNo);//用户当前页
        params.put("pageSize", pageSize);//用户每页的数量
        // The loader is shown only for the initial load; load-more calls pass false and show
        // progress in the footer.
        LKPostRequest.getData(mHandler, ServerUrls.redpaketGetContactsByUserIdUrl, params, PreviousRankObj.class, showLoader);
        LKLogUtils.e("往期人脉榜的url:" + ServerUrls.redpaketGetContactsByUserIdUrl);
    }

    @Override
    protected void getData(Message msg) {
        // Reset before the reply is examined, so even error replies re-enable scrolling-triggered
        // loads.
        loading = false;
        closeLoader();
        if (msg.obj instanceof PreviousRankObj) {
            PreviousRankObj rankObj = (PreviousRankObj) msg.obj;

            LKLogUtils.e("往期人脉的code:" + rankObj.code);
            LKLogUtils.e("往期人脉的data:" + rankObj.data);

            if (200 == rankObj.code) {
                PreviousRankObj.PreviousRankInfo data = rankObj.data;
                if(data != null){
                    // Paging limits update whenever data is present, even when the list itself is
                    // empty.
                    totalPage = data.totalPage;
                    count = data.count;
                    ArrayList<PreviousRankObj.PreviousRankInfo.PreviousRankItem> list = data.list;
                    if(list != null && list.size() > 0){
                        // Only page 1 clears the old rows; for example, two pages of ten leave 20
                        // rows.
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
                    LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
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

        // Added before setAdapter as older Android releases require; isSelectable false keeps the
        // footer from producing item clicks.
        previousRankListView.addFooterView(footerView, null, false);
        previousRankListView.setOnScrollListener(new ScrollListener());

        // getData mutates rankItems and then calls notifyDataSetChanged on this adapter.
        adapter = new PreviousShareRankAdapter(rankItems, mActivity);
        previousRankListView.setAdapter(adapter);
        
    }

    @Override
    protected void requestFail(Message msg) {
        loading = false;
        closeLoader();
        // After page 1 the footer reports the failure and the loaded rows stay visible.
        if(pageNo != 1){
            footerTitle.setText("加载失败");
            footerProgress.setVisibility(View.INVISIBLE);
            pageNo--;
        }else {
            previousRankListView.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        LKToastUtil.showToastShort(mActivity, getResources().getString(R.string.string_network_erro));
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 1) {
                // The item count includes the footer, so count 15 hides it once 16 items exist; a
                // lone footer (count 1) is skipped by the outer check.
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
            // True when the footer, the last item, is visible; position 0 is excluded so a list
            // with only the footer does not trigger a load.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)
                    && view.getLastVisiblePosition() != 0) {
                loading = true;

                // For example, with totalPage 2 only one load-more (page 2) is sent; past that the
                // footer is not touched.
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
