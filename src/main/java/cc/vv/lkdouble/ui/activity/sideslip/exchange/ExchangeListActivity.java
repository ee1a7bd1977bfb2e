/*
 * Shows the user's exchange records as a paged list, fetching 20 rows per page with the saved user
 * id and token. initView wires the adapter and scroll listener, and initData asks for the first
 * page. Each reply arrives in getData, which appends rows to the shared details list and records
 * totalPages. When scrolling stops on the last row, the listener advances pageNo and asks for the
 * next page. A failed request rolls pageNo back so the same page is asked for again.
 */
package cc.vv.lkdouble.ui.activity.sideslip.exchange;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.ExchangeObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.ExchangeDetailAdapter;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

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
 * 兑换记录列表界面
 */
@LKContentView(R.layout.activity_exchange_list)
public class ExchangeListActivity extends WhiteSBBaseActivity {

    //标题
    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    //兑换详情列表
    @LKViewInject(R.id.lv_exchange)
    private ListView exchangeList;
    //无数据布局
    @LKViewInject(R.id.rl_noData)
    private RelativeLayout noDataLayout;

    //兑换详情列表数据源
    private ArrayList<ExchangeObj.Exchange.ExchangeDetail> details = new ArrayList
            <ExchangeObj.Exchange.ExchangeDetail>();
    //上拉加载更多页码
    private int pageNo = 1;
    //每页展示的条目个数
    private int pageSize = 20;
    //总页数
    private int totalPages;
    //终点位置
    private int scrollEnd;
    /**
     * Built over the details list itself, so rows appended to details show once the list is
     * rebound.
     */
    private ExchangeDetailAdapter adapter;

    private String userId;
    private String token;

    @SuppressWarnings("unused")
    @LKEvent(value = {R.id.ll_back})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();

        showLoader();
        titleView.setText(getResources().getString(R.string.string_mine_exchange_list));
        titleView.setVisibility(View.VISIBLE);

        // Missing preferences give empty strings, which are sent in the request as they are.
        userId = LKPrefUtils.getString("USER_ID", "");
        token = LKPrefUtils.getString("USER_TOKEN", "");

        adapter = new ExchangeDetailAdapter(details, this);
        exchangeList.setAdapter(adapter);

        exchangeList.setOnScrollListener(scrollListener);

    }

    @Override
    protected void initData() {
        requestExchangeList();
    }

    @Override
    protected void getData(Message msg) {
        // The loader is closed on every reply, whatever its code.
        closeLoader();
        exchangeList.setVisibility(View.VISIBLE);
        if (msg.obj instanceof ExchangeObj) {
            ExchangeObj obj = (ExchangeObj) msg.obj;
            if (obj.code == 200) {
                ExchangeObj.Exchange data = obj.data;
                if (data != null) {
                    ArrayList<ExchangeObj.Exchange.ExchangeDetail> detailsTemp = data.list;
                    // totalPages is refreshed from each reply, so the scroll listener compares
                    // against the latest count.
                    totalPages = data.totalPage;
                    if (detailsTemp != null && detailsTemp.size() > 0) {
                        details.addAll(detailsTemp);
                        // scrollEnd is the first position past the visible rows at the last
                        // scroll. The selection jumps there so the user lands at the start of the
                        // newly appended rows.
                        // Resetting the same adapter rebinds the whole list to the grown data.
                        exchangeList.setAdapter(adapter);
                        exchangeList.setSelection(scrollEnd);
                    } else {
                        // An empty page shows the no-data layout even when earlier pages already
                        // filled the list; rows already shown stay in place.
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if (obj.code == 505) {
                // Code 505 shows the token-error message and logs the IM account out.
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            }
        }
    }

    @Override
    protected void dataUpdating(Message msg) {
    }

    @Override
    protected void requestFail(Message msg) {
        closeLoader();
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
        // Undoes the increment made by the scroll listener, so the next scroll to the end asks for
        // the same page again. Page 1 is never taken below 1.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    /**
     * 兑换明细记录接口请求
     */
    private void requestExchangeList() {
        // The user filter is sent as a JSON string inside the form map, not as separate fields.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", token);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("jsonFilter", object.toString());
        // The reply is parsed into ExchangeObj and delivered through mHandler, ending in getData
        // or requestFail.
        LKPostRequest.getData(mHandler, ServerUrls.exchangeListUrl, map, ExchangeObj.class, false);
    }


    //监听listview滚动
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //当停止滑动时
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                //当滑动到最后一项时
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // The old pageNo is compared and then incremented, so pageNo already names the
                    // next page when requestExchangeList reads it. Example: with totalPages 3 and
                    // pageNo 1, 1 < 3 passes, pageNo becomes 2 and page 2 is requested. At pageNo
                    // 3 the check fails and no request is made.
                    if(pageNo++ < totalPages){
                        //请求下一页
                        requestExchangeList();
                        adapter.notifyDataSetChanged();
                    }

                }

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Records the index just past the last visible row; getData selects it after
            // appending.
            scrollEnd = firstVisibleItem + visibleItemCount;
        }
    };
}
