/*
 * Shows a paged list of who received what from one red packet, loaded from the server by the
 * packet id passed in the intent. initView reads that id and sets up the title, pull-to-refresh, a
 * list footer and the adapter over packetList. initData then requests page 1. Each later request
 * sends pageNo and pageSize. getData replaces the rows on page 1 and appends them on later pages,
 * while requestFail steps a failed later page back. The loading flag stops refresh and
 * scroll-to-bottom from starting a second request while one is outstanding.
 */
package cc.vv.lkdouble.ui.activity.redpacket;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.PacketLuckyObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.PacketLuckyAdapter;
import cc.vv.lkdouble.ui.activity.base.WhiteSBBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 手气红包详情页
 */
@LKContentView(R.layout.activity_packet_lucky)
public class PacketLuckyActivity extends WhiteSBBaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;//顶部标题
    @LKViewInject(R.id.ll_expandOption)
    private LinearLayout optionLayout;//展开红包说明页
    @LKViewInject(R.id.sfl_packet_lucky)
    private SwipeRefreshLayout refreshLayout;//刷新
    @LKViewInject(R.id.lv_packet_lucky)
    private ListView listView;
    @LKViewInject(R.id.ll_noData)
    private LinearLayout emptyView;

    /**
     * getData changes this list in place and then calls notifyDataSetChanged, rather than giving
     * the adapter a new list.
     */
    private ArrayList<PacketLuckyObj.PacketLuckyData.PacketLuckyList> packetList = new ArrayList<>();
    private PacketLuckyAdapter adapter;
    /**
     * Raised just before a next-page request and lowered again in requestFail, so it always names
     * the last page that was requested.
     */
    private int pageNo = 1;//分页页码
    private int pageSize = 10;//每页记录数
    /**
     * Both are set from each successful response: count decides when the footer is hidden, and
     * totalPage stops further paging.
     */
    private int count, totalPage;//总记录数、总页数
    /**
     * Set when a refresh or next-page request starts and cleared in getData and requestFail; the
     * first load from initData does not set it.
     */
    private boolean loading = false;//是否正在加载数据
    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    private String packetId;//传过来的红包id

    /**
     * 监听按钮
     */
    @LKEvent({R.id.ll_back, R.id.ll_expandOption})
    private void onViewClicked(View view) {
        Intent it = new Intent();
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            // Opens the explanation web page, although initView hides this option.
            case R.id.ll_expandOption:
                it.setClass(PacketLuckyActivity.this, WebViewActivity.class);
                it.putExtra("value", "说明");
                startActivity(it);
                break;
        }
    }


    @Override
    protected void initData() {
        // The first load shows a dialog, while refresh and paging pass false and use the spinner
        // or footer instead.
        requestPacketList(true);
    }


    /**
     * 请求数据
     *
     * @param isDialog(是否添加dialog)
     */
    private void requestPacketList(boolean isDialog) {
        // Missing preferences become empty strings, and the request is still sent with them.
        String userId = LKPrefUtils.getString("USER_ID", "");  //用户id
        String token = LKPrefUtils.getString("USER_TOKEN", "");  //登录的key

        HashMap<String, Object> mPrams = new HashMap<>();
        mPrams.put("token", token);
        mPrams.put("userId", userId);
        mPrams.put("pageNo", pageNo);
        mPrams.put("pageSize", pageSize);
        // The packet id goes in a nested JSON object under jsonFilter, not as a top-level
        // parameter; a null packetId leaves the key out.
        JSONObject json = new JSONObject();
        try {
            json.put("redpaketId", packetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPrams.put("jsonFilter", json);
        // The result comes back through mHandler to getData, or to requestFail on error.
        LKPostRequest.getData(mHandler, ServerUrls.redpaketFindDetailByRedIdUrl, mPrams, PacketLuckyObj.class, isDialog);
        LKLogUtils.e("查看手气的url" + ServerUrls.redpaketFindDetailByRedIdUrl);
    }


    @Override
    protected void dataUpdating(Message msg) {
        closeLoader();
    }


    /**
     * 请求成功回调
     */
    @Override
    protected void getData(Message msg) {
        // Busy state is cleared before the code is checked, so every response stops the spinner
        // and unlocks paging.
        closeLoader();
        loading = false;
        refreshLayout.setRefreshing(false);
        if (msg.obj instanceof PacketLuckyObj) {
            PacketLuckyObj detailBean = ((PacketLuckyObj) msg.obj);
            LKLogUtils.e("请求服务器查看手气code:" + detailBean.code);
            //请求成功
            if (detailBean.code == 200) {
                PacketLuckyObj.PacketLuckyData data = detailBean.data;
                if (data != null) {
                    totalPage = data.totalPage;
                    count = data.count;

                    ArrayList<PacketLuckyObj.PacketLuckyData.PacketLuckyList> listBean = data.list;
                    if (listBean != null && listBean.size() > 0) {
                        // Page 1 replaces the rows for a refresh, and later pages append. For
                        // example, with pageSize 10, after page 2 the list holds up to 20 rows.
                        if (pageNo == 1) {
                            packetList.clear();
                        }
                        packetList.addAll(listBean);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                    }

                } else {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                    LKToastUtil.showToastShort(PacketLuckyActivity.this, getResources().getString(R.string.string_network_erro));//弹出网络数据异常
                }
            } else if (detailBean.code == 505) {//token过期
                LKToastUtil.showToastShort(PacketLuckyActivity.this, getResources().getString(R.string.string_token_error));//弹出登录异常
                ImAccountHelper.getInstance().logout(true);
            } else {
                LKToastUtil.showToastShort(PacketLuckyActivity.this, getResources().getString(R.string.string_network_erro));//弹出网络数据异常
            }
        }
    }


    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        super.initView();
        // This must be read before initData's request, which sends packetId.
        packetId = getIntent().getStringExtra("REDPACKET_ID");

        titleView.setText(getResources().getString(R.string.string_label_packetlucky_title));
        titleView.setVisibility(View.VISIBLE);
        optionLayout.setVisibility(View.GONE);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_F1686C));
        refreshLayout.setOnRefreshListener(this);

        //添加列表底部
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_listview_end, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_refresh_title);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        // The footer is added before setAdapter and cannot be selected. Its row counts in the
        // list's item total, which is why onScroll compares against count + 1.
        listView.addFooterView(footerView, null, false);
        listView.setOnScrollListener(new LoadMoreScrollListener());
        adapter = new PacketLuckyAdapter(packetList, this, mHandler);
        listView.setAdapter(adapter);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        if (!loading) {
            pageNo = 1;
            loading = true;
            requestPacketList(false);
        }
    }

    /**
     * 滚动到列表底部时加载下一页
     */
    private class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, if count is 25 and all rows are loaded, the list has 26 items including
            // the footer, so the footer is hidden. Requiring more than 1 item skips a list that
            // holds only the footer.
            if ((totalItemCount > 1) && (totalItemCount == (count + 1))) {
                footerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!loading) {
                if (view.getLastVisiblePosition() != 0) {
                    // This fires when scrolling stops with the last item, the footer, visible. The
                    // check for position 0 skips a list showing only the footer.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        loading = true;
                        // For example, if totalPage is 3 and pageNo is 3, loading is released and
                        // no request is made.
                        if (pageNo >= totalPage) {
                            loading = false;
                        } else {
                            pageNo++;
                            requestPacketList(false);
                            footerText.setText("加载中...");
                            footerText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }


    /**
     * 返回请求失败
     */
    @Override
    protected void requestFail(Message error) {
        closeLoader();
        refreshLayout.setRefreshing(false);
        loading = false;
        // A failed later page steps pageNo back, so the next scroll asks for the same page again.
        // For example, if page 3 fails, pageNo becomes 2 and the next scroll requests 3.
        if (pageNo != 1) {
            pageNo--;
            footerText.setText("加载失败");
            footerProgress.setVisibility(View.INVISIBLE);
        } else {
            // A first-page failure hides the list behind the empty view.
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
        LKToastUtil.showToastShort(PacketLuckyActivity.this, getResources().getString(R.string.string_network_erro));
    }

}
