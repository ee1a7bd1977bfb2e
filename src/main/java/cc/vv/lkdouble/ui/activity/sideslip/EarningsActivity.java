/*
 * Shows the user's income screen: today, total and yesterday totals, a weekly line graph in the
 * list header, and a paged list of income records that loads more as the user scrolls to the end.
 * Cached values appear first: onResume fills the totals from preferences, and initData draws the
 * graph and list from cache slot 5 before posting the first-page request. getData takes the
 * first-page reply (IncomeObj) or a later-page reply (IncomeObjMore) and updates the shared lists.
 * It then posts message 10 or 11 back to itself so dataUpdating refreshes the adapter. pageNo,
 * maxPage and loading together gate scroll-driven paging, and requestFail rolls pageNo back.
 */
package cc.vv.lkdouble.ui.activity.sideslip;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.IncomeAll;
import cc.vv.lkdouble.bean.IncomeDataList;
import cc.vv.lkdouble.bean.IncomeObj;
import cc.vv.lkdouble.bean.IncomeObjMore;
import cc.vv.lkdouble.bean.IncomeWeek;
import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.ui.adapter.IncomeListAdapter;
import cc.vv.lkdouble.ui.activity.base.RPBaseActivity;
import cc.vv.lkdouble.ui.view.LineGraphicView;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.utils.MoneyUtils;
import cc.vv.lkdouble.utils.StatusBarUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;

/**
 * 赚取收益
 */
@LKContentView(R.layout.activity_income)
public class EarningsActivity extends RPBaseActivity {

    @LKViewInject(R.id.tv_total_ic)
    private TextView totalIncomeText;
    //昨日收益
    @LKViewInject(R.id.tv_yestday_ic)
    private TextView yesterdayIncomeText;

    //近一周收益折线图的数值和时间
    private ArrayList<Double> weekMoneyValues = new ArrayList<>();
    /**
     * Filled from weekIncomes by updateIncomeViews in the same order, one entry per IncomeWeek,
     * and handed to graphView.
     */
    private ArrayList<String> weekTimeLabels = new ArrayList<>();

    //无数据时使用的布局
    @LKViewInject(R.id.rl_noData)
    private RelativeLayout noDataLayout;

    //收益历史记录
    private int maxPage = 1;
    /**
     * pageNo is the page last asked for: it starts at 1, the scroll listener raises it before each
     * later-page request, and requestFail lowers it again. maxPage is recomputed from each
     * first-page reply.
     */
    private int pageNo = 1, pageSize = 20;
    private ArrayList<IncomeDataList> detailItems = new ArrayList<>();
    private ArrayList<IncomeWeek> weekIncomes = new ArrayList<>();
    private View headerView;
    private IncomeListAdapter detailAdapter;
    private LineGraphicView graphView;
    /**
     * Stops the scroll listener from starting another request. It is set on each trigger and
     * cleared when a page arrives with more to come or a request fails. It stays true once the
     * last page has loaded, so paging stops.
     */
    private boolean loading = false;

    //加载列表的View
    private View footerView;
    /**
     * Rows inside footerView, looked up in initView; the scroll listener shows them while a page
     * loads and requestFail hides progressLayout.
     */
    private RelativeLayout progressLayout;
    private ProgressBar loadProgress;
    private TextView rightText;

    @LKViewInject(R.id.tv_title)
    private TextView titleText;
    @LKViewInject(R.id.tv_right)
    private TextView rightTextView;
    @LKViewInject(R.id.lv_income_detail)
    private ListView detailList;

    //标题栏布局
    @LKViewInject(R.id.rl_top)
    private RelativeLayout topLayout;

    //收益数据
    private IncomeObj incomeData;

    private String userToken,userId;

    /**
     * 点击事件
     * @param v 被点击的控件
     */
    @LKEvent(value = {R.id.ll_back})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 显示收益数据
     * @param incomeAll 收益汇总
     */
    @LKViewInject(R.id.tv_today_income)
    private TextView todayIncomeText;
    /**
     * Writes the three formatted totals to the screen and to the preference keys that
     * showCachedIncome reads on the next onResume; a null summary changes nothing.
     */
    private void showTotals(IncomeAll incomeAll){
        if(incomeAll!=null){
            todayIncomeText.setText(MoneyUtils.formatMoney(incomeAll.sumMoneyToday));
            totalIncomeText.setText(MoneyUtils.formatMoney(incomeAll.privateMoney));
            yesterdayIncomeText.setText(MoneyUtils.formatMoney(incomeAll.sumMoneyYesterday));

            //保存到本地缓存
            LKPrefUtils.putString("INCOME_TODAY", MoneyUtils.formatMoney(incomeAll.sumMoneyToday));
            LKPrefUtils.putString("INCOME_ALL",MoneyUtils.formatMoney(incomeAll.privateMoney));
            LKPrefUtils.putString("INCOME_YESTADAY",MoneyUtils.formatMoney(incomeAll.sumMoneyYesterday));
        }
    }

    /**
     * Rebuilds graph data from weekIncomes and creates a fresh adapter over detailItems, but
     * leaves it detached, so each caller then sets detailAdapter on detailList. more is true only
     * after a server reply, because incomeData is set only in getData. It requires initView to
     * have created headerView, footerView and graphView.
     */
    private void updateIncomeViews(boolean more){

        // Largest weekly total; it stays 0 when the list is empty or no value is above 0.
        double max = 0;

        //获取折线图的数据列表以及时间列表
        weekMoneyValues.clear();
        weekTimeLabels.clear();
        for(int i=0;i<weekIncomes.size();i++){
            if (max<weekIncomes.get(i).moneyTotal)
                max = weekIncomes.get(i).moneyTotal;
            weekMoneyValues.add(weekIncomes.get(i).moneyTotal);
            weekTimeLabels.add(weekIncomes.get(i).moneyTime);
        }

        //判断是否要更新收益总数
        if(more)
            showTotals(incomeData.data);

        //更新ListView适配器函数
        int maxM,minM;
        // The axis top is the next multiple of 4 strictly above ceil(max), with the cast done
        // before the integer division: max 13.2 gives ceil 14, 14/4=3, (3+1)*4=16, and a quarter
        // of that, 4, is passed as minM. Max 0 gives 4 and 1.
        maxM = ((int)Math.ceil(max)/4+1)*4;
        minM = maxM/4;
        graphView.setData(weekMoneyValues, weekTimeLabels, maxM, minM);
        detailAdapter = new IncomeListAdapter(detailItems,this);

        //本周收益是否有数据
        if(weekIncomes.size()>0){
            //判断收益详情是否有数据
            if(detailItems.size()>0){
                //重新添加头部和底部
                detailList.removeHeaderView(headerView);
                // Four layouts follow: header and footer when both lists have data, header only
                // when just the week has data, footer only when just the records do, and the
                // no-data layout when neither does.
                detailList.removeFooterView(footerView);
                // Views are removed first so none is added twice, and the adapter is cleared
                // because older Android versions reject addHeaderView once an adapter is set.
                detailList.setAdapter(null);
                detailList.addHeaderView(headerView);
                detailList.addFooterView(footerView);

                noDataLayout.setVisibility(View.GONE);
            }else{
                detailList.removeHeaderView(headerView);
                detailList.removeFooterView(footerView);
                detailList.setAdapter(null);
                detailList.addHeaderView(headerView);
                noDataLayout.setVisibility(View.GONE);
            }
        }else{
            //判断收益详情是否有数据
            if(detailItems.size()>0){
                detailList.removeHeaderView(headerView);
                detailList.removeFooterView(footerView);
                detailList.setAdapter(null);
                detailList.addFooterView(footerView);
                noDataLayout.setVisibility(View.GONE);
            }else{

                detailList.removeHeaderView(headerView);
                detailList.removeFooterView(footerView);
                detailList.setAdapter(null);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class LoadMoreListener implements AbsListView.OnScrollListener {

        /**
         * 滑动状态改变
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //已经滑动到最后一行时加载下一页
            if (!loading && view.getLastVisiblePosition() != 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                // Requiring the last visible position to differ from 0 keeps a list showing only
                // its first row from triggering a load. Setting loading before the request stops
                // further scroll-state changes from sending the same page again.
                loading = true;

                pageNo++;

                // Past the last page nothing is requested: with maxPage 3, pageNo goes 3 to 4, the
                // footer is dropped and loading stays true, so scrolling never triggers again.
                if (pageNo > maxPage) {
                    detailList.removeFooterView(footerView);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    loadProgress.setVisibility(View.VISIBLE);
                    rightText.setText("加载中...");

                    requestDetails();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

    }

    /**
     * The reply is parsed as IncomeObjMore, which is how getData tells it apart from the
     * first-page IncomeObj.
     */
    private void requestDetails() {
        //向后台请求下一页收益记录
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("userId", userId);
        map.put("token", userToken);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);

        String setUrl = ServerUrls.doublePayFindSubjectPageUrl;
        LKPostRequest.getData(mHandler,
                setUrl, map, IncomeObjMore.class, false);

    }

    /**
     * Restores the totals saved by showTotals, each defaulting to "0.0", and prints two decimals
     * rounded half up: "12.345" becomes "12.35" and "0.0" becomes "0.00". new BigDecimal throws
     * NumberFormatException unless each stored string is a plain decimal.
     */
    private void showCachedIncome(){
        String todayIncome,allIncome,yesterdayIncome;
        //获取缓存信息
        todayIncome = LKPrefUtils.getString("INCOME_TODAY", "0.0");
        allIncome = LKPrefUtils.getString("INCOME_ALL","0.0");
        yesterdayIncome = LKPrefUtils.getString("INCOME_YESTADAY","0.0");

        //格式化收益数
        BigDecimal s = new BigDecimal(todayIncome);
        double c = s.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        DecimalFormat df = new DecimalFormat("0.00");
        todayIncome = df.format(c);

        s = new BigDecimal(allIncome);
        c = s.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        allIncome = df.format(c);

        s = new BigDecimal(yesterdayIncome);
        c = s.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        yesterdayIncome = df.format(c);

        todayIncomeText.setText(todayIncome);
        totalIncomeText.setText(allIncome);
        yesterdayIncomeText.setText(yesterdayIncome);
    }

    @Override
    protected void dataUpdating(Message msg) {
        switch (msg.what) {
            case 10:
                //更新列表
                if (detailAdapter != null) {
                    // The adapter exists only after updateIncomeViews has run, which a first-page
                    // reply with a null list skips.
                    detailAdapter.notifyDataSetChanged();
                }
                break;
            case 11:
                //更新列表
                detailAdapter.notifyDataSetChanged();

                // Once the appended page reaches maxPage, the footer is removed and loading stays
                // true. Otherwise loading is cleared so the next scroll to the end fetches another
                // page.
                if (pageNo >= maxPage) {
                    detailList.removeFooterView(footerView);
                    loading = true;
                } else {
                    loading = false;
                }
                break;
        }
    }

    @Override
    protected void getData(Message msg) {

        if (msg.obj instanceof IncomeObj) {
            incomeData = (IncomeObj) msg.obj;
            if (incomeData.code == 200&&incomeData.data!=null) {

                weekIncomes.clear();
                detailItems.clear();

                //获取折线图的数据列表以及时间列表
                weekIncomes = incomeData.data.sumMoneyWeek;


                //获取收益记录列表
                if(incomeData.data.accountDetails.totalPage%20==0){
                    // Page count is totalPage divided by 20, rounded up: 45 gives 3 pages, 40
                    // gives 2, 0 gives 0.
                    maxPage = incomeData.data.accountDetails.totalPage/20;
                }else{
                    maxPage = incomeData.data.accountDetails.totalPage/20+1;
                }
                detailItems = incomeData.data.accountDetails.dataList;


                // The graph and list are rebuilt and cached only for page 1 with both lists
                // present; cache slot 5 is the one initData reads.
                if (weekIncomes != null && pageNo == 1) {
                    if(detailItems!=null) {
                        //将数据缓存到本地
                        CacheUtils.saveCache(incomeData, 5);

                        //更新UI
                        updateIncomeViews(true);

                        // updateIncomeViews has placed the header and footer, so attaching the new
                        // adapter here completes the list.
                        detailList.setAdapter(detailAdapter);

                    }
                }
                mHandler.sendEmptyMessage(10);

            } else if(incomeData.code == 505){
                LKToastUtil.showToastShort(this,getResources().getString(R.string.string_token_error));
                RedPacketApplication.getInstance().exit();
            }
        }else if(msg.obj instanceof IncomeObjMore){
            IncomeObjMore incomeObjMore = (IncomeObjMore)msg.obj;
            if(incomeObjMore.code==200&&incomeObjMore.data!=null){

                //获取收益记录列表
                ArrayList<IncomeDataList> data = incomeObjMore.data.dataList;
                if(data!=null){
                    // A later page extends the list from the first page, so message 11 only
                    // refreshes the adapter.
                    detailItems.addAll(data);
                }
                mHandler.sendEmptyMessage(11);

            }else if(incomeObjMore.code == 505){
                LKToastUtil.showToastShort(this,getResources().getString(R.string.string_token_error));
                RedPacketApplication.getInstance().exit();
            }

        }
        closeLoader();
    }

    @Override
    protected void initData() {
        //检查缓存中是否有数据
        IncomeObj gobj = (IncomeObj) CacheUtils.readCache(5);
        // A cached first-page reply draws the graph and list at once, without totals, before the
        // fresh request. Its data and accountDetails must be non-null, since neither is checked.
        if (gobj != null) {

            weekIncomes = gobj.data.sumMoneyWeek;
            detailItems = gobj.data.accountDetails.dataList;

            //更新UI
            updateIncomeViews(false);
            detailList.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();
        }


        //向后台请求最新的收益记录
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("token", userToken);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        String setUrl = ServerUrls.doublePayGetEarningsByUserIdUrl;
        LKPostRequest.getData(mHandler,
                setUrl,map,IncomeObj.class,true);
    }

    @Override
    protected void initView() {
        super.initView();

        userId = LKPrefUtils.getString("USER_ID", "");
        userToken = LKPrefUtils.getString("USER_TOKEN", "");

        StatusBarUtils.setStatusBarLightMode(this,false);
        StatusBarUtils.fitStatusBar(topLayout);

        //修改ActionBar的UI信息
        rightTextView.setVisibility(View.GONE);
        titleText.setText("收益");

        headerView = getLayoutInflater().inflate(R.layout.layout_income_head, null);

        //折线图布局，本周收益
        graphView = (LineGraphicView) headerView.findViewById(R.id.line_graphic);

        //设置滑动事件
        detailList.setOnScrollListener(new LoadMoreListener());

        //加载更多布局
        footerView = getLayoutInflater().inflate(R.layout.layout_bill_loadmore, null);
        progressLayout = (RelativeLayout) footerView.findViewById(R.id.rl_progress);
        loadProgress = (ProgressBar) footerView.findViewById(R.id.pb_progress);
        rightText = (TextView) footerView.findViewById(R.id.tv_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //显示本地缓存数据
        showCachedIncome();

    }

    @Override
    protected void requestFail(Message msg) {
        //停止滑动刷新事件
        loading = false;
        // Undoing the increment keeps pageNo on the failed page, so the next scroll to the end
        // requests it again; page 1 is never lowered.
        if (pageNo > 1) {
            pageNo--;
        }

        //隐藏加载进度条
        progressLayout.setVisibility(View.GONE);

        closeLoader();

        //显示网络异常提示
        LKToastUtil.showToastShort(this,getResources().getString(R.string.string_network_erro));
        //判断当前是否有数据
        if((detailItems==null||detailItems.size()==0)&&(weekIncomes==null||weekIncomes.size()==0)){
            noDataLayout.setVisibility(View.VISIBLE);
        }else{
            noDataLayout.setVisibility(View.GONE);
        }

    }
}
