/*
 * Lists the red packets the signed-in user received in one chosen year, fetched page by page from
 * the server and extended when the list is scrolled to its end. initView builds the header, the
 * footer and an adapter over the shared receiveItems list, and initData shows any cached first
 * page before calling loadRecords. The reply reaches getData or requestFail through the base
 * handler. pageNo, totalPages, totalCount, loading and selectedYear are shared by the scroll
 * callbacks, the year picker and those replies: a scroll load raises pageNo before sending, a
 * failed later page steps it back, and picking a year resets it to 1 so the next reply replaces
 * the list.
 */
package cc.vv.lkdouble.ui.activity.redpacket.recordlist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.vv.lkdouble.R;
import cc.vv.lkdouble.api.ServerUrls;
import cc.vv.lkdouble.bean.ReceiveRecordObj;
import cc.vv.lkdouble.lib.chat.ImAccountHelper;
import cc.vv.lkdouble.ui.adapter.RedPacketRecordAdapter;
import cc.vv.lkdouble.ui.activity.base.RedSBBaseActivity;
import cc.vv.lkdouble.ui.activity.sideslip.balance.BalanceActivity;
import cc.vv.lkdouble.ui.view.WheelView;
import cc.vv.lkdouble.utils.CacheUtils;
import cc.vv.lkdouble.utils.MoneyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.galvirix.lkclasslib.common.util.LKDialogUtils;
import tech.galvirix.lkclasslib.common.util.LKLogUtils;
import tech.galvirix.lkclasslib.common.util.LKPrefUtils;
import tech.galvirix.lkclasslib.common.util.LKToastUtil;
import tech.galvirix.lkclasslib.global.config.LKImageOptions;
import tech.galvirix.lkclasslib.http.lkhttp.LKPostRequest;
import tech.galvirix.lkclasslib.lkbase.LK;
import tech.galvirix.lkclasslib.view.annotation.LKContentView;
import tech.galvirix.lkclasslib.view.annotation.LKEvent;
import tech.galvirix.lkclasslib.view.annotation.LKViewInject;
import tech.galvirix.lkclasslib.widget.LKCircleImageView;

/**
 * 收到的红包记录
 */
@LKContentView(R.layout.activity_receive_record)
public class ReceiveRecordActivity extends RedSBBaseActivity implements AbsListView.OnScrollListener{

    private Calendar calendar;

    @LKViewInject(R.id.tv_number)
    private TextView numberView;
    @LKViewInject(R.id.tv_money)
    private TextView moneyView;

    @LKViewInject(R.id.lv_received_record)
    private ListView listView;
    // 空数据
    @LKViewInject(R.id.ll_noData)
    private LinearLayout noDataLayout;
    // 底部时间布局
    @LKViewInject(R.id.ll_bottom)
    private LinearLayout bottomLayout;

    // ListView的适配器
    private RedPacketRecordAdapter adapter;
    /**
     * The footer row sits after the records and shows loading or failure text during paging.
     */
    private View footerView;
    private TextView footerTitleView;
    private ProgressBar footerProgress;

    /**
     * The adapter holds this same list, so rows change only by mutating it and calling
     * notifyDataSetChanged.
     */
    private ArrayList<ReceiveRecordObj.ReceiveRecordInfo.ReceiveRecordItem> receiveItems = new ArrayList<>();

    // 当前页
    private int pageNo = 1;
    // 页大小
    private int pageSize = 10;
    /**
     * totalPages and totalCount are set from each successful reply; totalPages bounds paging and
     * totalCount decides when the footer hides.
     */
    private int totalPages;
    private int totalCount;
    // 是否正在加载
    private boolean loading = false;
    /**
     * The year picker dialog is kept in a field so its confirm and cancel listeners can close it;
     * it is assigned before show, so it is set by the time either is tapped.
     */
    private Dialog dialog;

    @LKViewInject(R.id.tv_describeTitle)
    private TextView titleView;
    @LKViewInject(R.id.tv_expandType)
    private TextView expandTypeView;
    @LKViewInject(R.id.ll_cpntent)
    private LinearLayout contentLayout;

    // 头像
    @LKViewInject(R.id.civ_avatar)
    private LKCircleImageView avatarView;
    // 昵称
    @LKViewInject(R.id.tv_name)
    private TextView nameView;

    // 默认的年份
    private int defaultYear;
    /**
     * This year is sent with every request, later pages included, and starts at defaultYear.
     */
    private int selectedYear;

    // 可选的年份
    private ArrayList<String> years = new ArrayList<>();

    @LKEvent(value = {R.id.ll_back, R.id.ll_expandOption, R.id.tv_amount})
    private void onClick3(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_amount:
                // 点击金额跳转到余额页面
                Intent record = new Intent(this, BalanceActivity.class);
                startActivity(record);
                break;
            case R.id.ll_expandOption:
                showYearPicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData(Message msg) {
        // Any reply clears loading, so the next scroll to the end may request again.
        closeLoader();
        loading = false;
        if (msg.obj instanceof ReceiveRecordObj) {
            ReceiveRecordObj receiveRecordObj = (ReceiveRecordObj) msg.obj;
            // A failed page past the first is undone, e.g. pageNo 3 goes back to 2 and the next
            // scroll asks for 3 again; a failed first page stays at 1.
            if (200 != receiveRecordObj.code && pageNo > 1) {
                pageNo--;
            }
            if (200 == receiveRecordObj.code) {
                ReceiveRecordObj.ReceiveRecordInfo info = receiveRecordObj.data;
                if (info != null) {
                    // Header count and total are set before the list is checked, so they update
                    // even when the page has no rows.
                    setOtherData(info);
                    ArrayList<ReceiveRecordObj.ReceiveRecordInfo.ReceiveRecordItem> list = info.list;
                    totalPages = info.totalPage;
                    totalCount = info.count;
                    if (list != null && list.size() > 0) {
                        // Only a first page is cached and clears the old rows; later pages are
                        // appended, so with pageSize 10 a second reply leaves 20 rows.
                        if (pageNo == 1) {
                            CacheUtils.saveCache(info, 3);
                            receiveItems.clear();
                        }
                        receiveItems.addAll(list);
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    numberView.setText("0");
                    moneyView.setText("0.00");
                    listView.setVisibility(View.INVISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            } else if (400 == receiveRecordObj.code) {
                numberView.setText("0");
                moneyView.setText("0.00");
                listView.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else if(receiveRecordObj.code == 505) {// token失效到登录页面
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_token_error));
                ImAccountHelper.getInstance().logout(true);
            } else {
                listView.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.VISIBLE);
                LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));
            }
            // Content and bottom layouts are revealed after every ReceiveRecordObj reply, whatever
            // its code; a reply of another type changes nothing here.
            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        titleView.setText("收到的红包");
        titleView.setVisibility(View.VISIBLE);

        calendar = Calendar.getInstance();
        // 设置默认的选择年
        defaultYear = calendar.get(Calendar.YEAR);
        selectedYear = defaultYear;
        expandTypeView.setText(defaultYear + "年");
        expandTypeView.setVisibility(View.VISIBLE);

        String nick = LKPrefUtils.getString("USER_NICK", "");
        String bigHead = LKPrefUtils.getString("USER_BIG_HEAD", "");
        LK.image().bind(avatarView, bigHead, LKImageOptions.getOptions(R.mipmap.icon_defavatar));
        avatarView.setVisibility(View.VISIBLE);
        nameView.setText(nick);

        // The footer is added before setAdapter, as older Android versions require, and marked not
        // selectable so tapping it does nothing.
        listView.setOnScrollListener(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_listview_end, null);
        footerTitleView = (TextView) footerView.findViewById(R.id.tv_refresh_title);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        listView.addFooterView(footerView, null, false);

        adapter = new RedPacketRecordAdapter(receiveItems, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        boolean isNeedRequest = true;
        // Slot 3 is the one getData writes the first page to. With a cached copy present, only the
        // loader flag changes: the request is still sent, so cached rows appear at once and are
        // replaced when page 1 returns.
        ReceiveRecordObj.ReceiveRecordInfo info = (ReceiveRecordObj.ReceiveRecordInfo) CacheUtils.readCache(3);
        if (info != null) {
            setOtherData(info);
            ArrayList<ReceiveRecordObj.ReceiveRecordInfo.ReceiveRecordItem> list = info.list;
            if (list != null && list.size() > 0) {
                receiveItems.addAll(list);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
            isNeedRequest = false;
        }
        LKLogUtils.e("收到的红包记录==默认请求年份：" + defaultYear);
        loadRecords(isNeedRequest, selectedYear);
    }

    /**
     * 请求收到的红包
     */
    private void loadRecords(boolean loader, int dynamicJoin) {
        // The token goes as a top-level parameter while userId goes inside jsonFilter, and the
        // year is sent as a string in dynamicJoin, e.g. 2018 becomes "2018".
        String userId = LKPrefUtils.getString("USER_ID", "");
        String token = LKPrefUtils.getString("USER_TOKEN", "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);

        // pageNo is sent as it stands. The year picker sets it back to 1 before a new year.
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonFilter", json);
        LKLogUtils.e("收到的红包记录==请求年份："+dynamicJoin);
        params.put("dynamicJoin", dynamicJoin+"");
        // The reply is sent to mHandler as a ReceiveRecordObj and reaches getData, or requestFail
        // on failure; loader is passed through unchanged.
        LKPostRequest.getData(mHandler, ServerUrls.redpaketGetRedpaketDetailUrl, params, ReceiveRecordObj.class, loader);
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The chosen date is only shown in a toast; no request is made.
        new DatePickerDialog(this, R.style.DateDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                LKToastUtil.showToastShort(ReceiveRecordActivity.this, year + "年"
                        + (monthOfYear + 1) + "月"
                        + dayOfMonth
                        + "日");
            }
        }, year, month, day).show();
    }

    /**
     * 显示年份选择器
     */
    private void showYearPicker() {
        years.clear();
        // Years run from the current year down to 2017, newest first, e.g. 2019 gives 2019, 2018,
        // 2017; if the clock reads earlier than 2017, Math.max leaves 2017 as the only entry.
        for (int y = Math.max(defaultYear, 2017); y >= 2017; y--) {
            years.add(y + "");
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_chose_year, null);
        TextView confirmView = (TextView) dialogView.findViewById(R.id.tv_chose_year_confim);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_chose_year_cancel);
        final WheelView wheel = (WheelView) dialogView.findViewById(R.id.main_wv);
        wheel.setItems(years);
        // The wheel always opens on index 0, the current year, not on selectedYear.
        wheel.setSeletion(0);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // pageNo is reset before loading so getData treats the reply as page 1, clearing
                // the old rows and rewriting the cache; totalPages keeps its old value until that
                // reply comes.
                pageNo = 1;
                String yearDesc = wheel.getSeletedItem();
                LKLogUtils.e("==点击确定按钮选中年份：="+yearDesc);
                if(!TextUtils.isEmpty(yearDesc)){
                    int request = Integer.parseInt(yearDesc);
                    selectedYear = request;
                    expandTypeView.setText(request + "年");
                    loadRecords(false, selectedYear);
                } else {
                    selectedYear = defaultYear;
                    expandTypeView.setText(defaultYear + "年");
                    loadRecords(false, selectedYear);
                }

            }
        });
        dialog = LKDialogUtils.getBottomDialog(this, dialogView, R.style.UserDetailsDialogStyle);
        dialog.show();
    }

    @Override
    protected void dataUpdating(Message msg) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once the adapter rows plus the footer reach totalCount + 1, every record is loaded and
        // the footer is hidden; e.g. totalCount 23 hides it at 24 items. Counts of 1 or less are
        // skipped, since that is the footer alone.
        if (totalItemCount > 1) {
            if (totalItemCount == totalCount + 1) {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The load starts when the footer is the last visible item; the position-0 check keeps a
        // list holding only the footer from starting one.
        if (!loading && view.getLastVisiblePosition() != 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            loading = true;
            // pageNo is raised before sending so the reply handlers see the page that was asked
            // for, e.g. page 2 of 3 moves to 3 and requests it; at page 3 nothing is sent.
            if (pageNo < totalPages) {
                pageNo++;
                loadRecords(false, selectedYear);
                LKLogUtils.e("上拉加载更多时的年份："+selectedYear);
                footerTitleView.setText("加载中...");
                footerTitleView.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void requestFail(Message msg) {
        super.requestFail(msg);
        loading = false;
        // A failed later page shows a failure note in the footer and steps pageNo back so the same
        // page is retried; a first-page failure keeps 1.
        if (pageNo != 1) {
            footerTitleView.setText("加载失败");
            pageNo--;
            footerProgress.setVisibility(View.INVISIBLE);
        }
        LKToastUtil.showToastShort(this, getResources().getString(R.string.string_network_erro));

        // Visibility depends on whether any rows are held, so cached or earlier pages stay in view
        // after a failure.
        if (receiveItems.size() == 0) {
            listView.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
        contentLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void setOtherData(ReceiveRecordObj.ReceiveRecordInfo info) {
        numberView.setText(info.count + "");

        // Zero is written as "0.00" directly; other totals go through MoneyUtils.formatMoney. The
        // method is called for both cached and fresh data.
        if (info.totalAmount == 0.00) {
            moneyView.setText("0.00");
        } else {
            String str = MoneyUtils.formatMoney(info.totalAmount);
            moneyView.setText("" + str + "");
        }
    }

}
